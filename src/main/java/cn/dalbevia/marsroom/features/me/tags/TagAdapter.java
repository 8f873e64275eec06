/*
 * Shows tags as single-text rows and reports the name of a tapped tag to an optional listener.
 * Each bound row stores its tag name as its view tag, and the shared click handler reads it back,
 * so a click needs no position lookup.
 */
package cn.dalbevia.marsroom.features.me.tags;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.server.result.bean.TagBean;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<TagBean> tags;
    private TagClickListener listener;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns TagViewHolder instances.
        bindHolder((TagViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public TagViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_text_item, parent, false);
        // One adapter-wide click handler serves every row. TagViewHolder sets the row's id so that
        // onClick can recognize it.
        rowView.setOnClickListener(this);
        return new TagViewHolder(rowView);
    }

    public void bindHolder(@NonNull TagViewHolder holder, int position) {
        // Binding only happens while getItemCount is positive, so tags is non-null here.
        // Out-of-range positions are skipped.
        if (position < 0 || position >= tags.size()) {
            return;
        }

        TagBean tag = tags.get(position);
        holder.textView.setText(tag.getTag_name());
        // The view tag carries the name to onClick, which casts it back to String.
        holder.itemView.setTag(tag.getTag_name());
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public void setListener(TagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<TagBean> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Matches the id that TagViewHolder assigns to every row root. If no listener is set, the
        // click is dropped.
        if (v.getId() == R.id.simple_text_root_id) {
            String tag = (String) v.getTag();
            if (listener != null) {
                listener.onTagClick(tag);
            }
        }
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.simple_text_item_text);
            // Replaces the inflated root's id so that the adapter's onClick can identify row
            // clicks.
            itemView.setId(R.id.simple_text_root_id);
        }

    }

    public interface TagClickListener {
        void onTagClick(String tag);
    }

}
