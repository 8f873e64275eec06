package cn.dalbevia.marsroom.server;

import android.content.Context;

import cn.dalbevia.commonutils.UrlCodec;
import cn.dalbevia.marsroom.R;

public class ApiSecret {

    // the signing secret is a decoded prefix, a literal middle part and a string resource
    public static String buildSecret(Context context) {
        // The part order is fixed. Changing the order, or any part, changes every signature that
        // ApiClient makes.
        return secretPrefix() + secretMiddle() + secretSuffix(context);
    }

    private static String secretPrefix() {
        return UrlCodec.decodeCharCodes("77,97,114,115,83,112,97,99,101");
    }

    private static String secretSuffix(Context context) {
        return context.getResources().getString(R.string.xml_secret);
    }

    private static String secretMiddle() {
        return "SIGN_SECRET_PART";
    }

}
