package cn.dalbevia.marsroom.tools.widgets;

import android.content.Context;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

/**
 * The pictures of a post for its NineGridView; a tap on one opens the preview at it.
 */
public class NineImageViewAdapter extends NineGridViewAdapter {

    public NineImageViewAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }
}
