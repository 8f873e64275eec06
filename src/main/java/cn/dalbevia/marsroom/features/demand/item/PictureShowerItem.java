/*
 * A removable thumbnail tile for a picked local media item. It inflates item_picture_shower, shows
 * an image loaded from a URL with rounded options, and reports taps on its delete view. bind
 * supplies the media, the URL and the listener together. Until bind is called, a delete tap does
 * nothing because the listener is still null.
 */
package cn.dalbevia.marsroom.features.demand.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;

import com.luck.picture.lib.entity.LocalMedia;

public class PictureShowerItem extends RelativeLayout implements View.OnClickListener{

    public PictureShowerItem(Context context, int parentWidth){
        super(context);

        this.parentWidth = parentWidth;

        initView(context);
    }

    private ImageView thumbImage;

    private LocalMedia media;

    private PictureDeleteListener listener;

    private int parentWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView(Context context){

        LayoutInflater.from(context).inflate(R.layout.item_picture_shower, this);

        thumbImage = (ImageView) findViewById(R.id.picture_shower_item_thumb);

        findViewById(R.id.picture_shower_item_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.picture_shower_item_delete:

                if(listener != null){
                    // Passes this tile along with the media so the listener can remove the right
                    // view from its container.
                    listener.onDelete(media, this);
                }
                break;
        }
    }

    /**
     * Replaces the listener and media on every call. An empty or null URL skips loading, so the
     * thumbnail keeps whatever it showed before.
     */
    public void bind(LocalMedia localMedia, String url, PictureDeleteListener listener){

        this.listener = listener;
        this.media = localMedia;

        if(!TextUtils.isEmpty(url)){

            ImageLoader.getInstance().loadImage(getContext(), url, thumbImage, MarsRoomApp.roundedOptions);
        }
    }

    public interface PictureDeleteListener{

        void onDelete(LocalMedia media, PictureShowerItem view);
    }
}
