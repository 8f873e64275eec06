/*
 * A vertical row that inflates item_comment and shows one CommentBean: the member's avatar, the
 * nickname (optionally followed by a coloured answer word and the answered member's name) and the
 * comment text. bindData stores the bean and fills the views. Taps on the avatar or the option
 * view hand that stored bean to the CommentActionListener given at construction, so a tap before
 * any bindData passes null.
 */
package cn.dalbevia.marsroom.features.demand.item;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.CommentBean;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;

public class CommentItem extends LinearLayout implements View.OnClickListener{

    private ImageView thumbImage;
    private TextView nameText;
    private TextView commentText;

    public CommentItem(Context context, CommentActionListener listener){
        super(context);

        this.listener = listener;
        initView(context);
    }

    /**
     * May be null; onClick then ignores both kinds of tap.
     */
    private CommentActionListener listener;

    private CommentBean comment;

    private void initView(Context context){

        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.item_comment, this);

        thumbImage = (ImageView) findViewById(R.id.comment_item_thumb);
        nameText = (TextView) findViewById(R.id.comment_item_name);
        commentText = (TextView) findViewById(R.id.comment_item_comment);

        thumbImage.setOnClickListener(this);
        findViewById(R.id.comment_item_option).setOnClickListener(this);

    }

    /**
     * Written only when a bound bean has a member, so a later bean without one leaves the earlier
     * id in place.
     */
    private long memberId;

    /**
     * A null bean is stored and leaves every view as it was. A bean without a member updates only
     * the comment text and keeps the previous avatar and name.
     */
    public void bindData(CommentBean bean){

        comment = bean;

        if(bean != null){

            MemberBean memberBean = bean.getMember();

            if(memberBean != null){
                memberId = memberBean.getId();

                String nickname = memberBean.getNickname();
                String avatar = memberBean.getAvatar();

                String answerMemberName = bean.getAnswerMemberName();

                ImageLoader.getInstance().loadAvatar(getContext(), avatar, thumbImage, MarsRoomApp.avatarOptions);

                // With an answered member the name reads "nickname  answer  name" through
                // buildAnswerText; otherwise it is just the nickname.
                if(!TextUtils.isEmpty(answerMemberName)) {
                    nameText.setText(buildAnswerText(nickname, answerMemberName));
                }else{
                    nameText.setText(nickname);
                }
            }

            String comment_text = bean.getComment_text();

            commentText.setText(comment_text);
        }
    }

    private CharSequence buildAnswerText(String nickname, String answerMemberName){

        if(TextUtils.isEmpty(answerMemberName))return nickname;

        String text = nickname + "  " + getContext().getString(R.string.answer) + "  " + answerMemberName;

        SpannableString spannableString = new SpannableString(text);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_app_assist_blue));
        // The span covers only the middle word: it starts after the nickname and its two spaces
        // and ends before the last two spaces and the answered name. With nickname "Ann", a
        // four-letter answer word and name "Bo", the text is 13 chars and the span runs from 5 to
        // 9.
        spannableString.setSpan(colorSpan, nickname.length() + 2, text.length()-answerMemberName.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    public void onClick(View v) {

        // Both clicks pass the bean from the last bindData rather than the view, so the listener
        // receives the data behind this row.
        switch(v.getId()){

            case R.id.comment_item_thumb:

                if(listener != null){
                    listener.onThumbClick(comment);
                }
                break;

            case R.id.comment_item_option:

                if(listener != null){
                    listener.onOptionClick(comment);
                }
                break;
        }
    }

    public interface CommentActionListener{

        void onThumbClick(CommentBean bean);

        void onOptionClick(CommentBean bean);
    }
}
