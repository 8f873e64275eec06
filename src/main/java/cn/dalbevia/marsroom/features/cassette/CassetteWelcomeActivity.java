/*
 * An activity whose view and data hooks from BaseActivity are both empty.
 */
package cn.dalbevia.marsroom.features.cassette;

import cn.dalbevia.marsroom.app.BaseActivity;

public class CassetteWelcomeActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
