/*
 * Binds a list of FaceBeautyModel entries into RecyclerView rows, each an icon with a label. Rows
 * are inflated from face_beauty_item and held by FaceBeautyViewHolder. Binding reads the model at
 * the position, sets the image, text and content description, tints them and marks selection by
 * state, rotates the icon by degree, and forwards clicks to listener. setData swaps the list only
 * when the new size differs.
 */
package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.camera3.R;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class FaceBeautyAdapter extends RecyclerView.Adapter {
    /**
     * Rotation in degrees applied to each bound icon; a change shows only on rows bound
     * afterwards.
     */
    public int degree;
    /**
     * May be null, in which case clicks are ignored.
     */
    public FaceBeautyRecyclerView.OnItemClickListener listener;
    public ArrayList<FaceBeautyModel> features;

    public FaceBeautyAdapter(ArrayList<FaceBeautyModel> features) {
        this.features = features;
    }

    public int getItemCount() {
        return this.features.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_beauty_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "layout");
        return new FaceBeautyViewHolder(inflate);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int colorId;
        FaceBeautyViewHolder viewHolder = (FaceBeautyViewHolder) holder;
        Object item = this.features.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "features[position]");
        FaceBeautyModel faceBeautyModel = (FaceBeautyModel) item;
        // state is 1-based, since the model rejects 0, so the index maps 0 to white_50, 1 to
        // white, 2 or 3 to beauty_item_color_enable, and anything else throws. For example, state
        // 3 gives index 2 and the enabled color.
        int stateOrdinal = (faceBeautyModel.state - 1);
        boolean selected = true;
        if (stateOrdinal != 0) {
            if (stateOrdinal == 1) {
                colorId = R.color.white;
            } else if (stateOrdinal == 2 || stateOrdinal == 3) {
                colorId = R.color.beauty_item_color_enable;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } else {
            colorId = R.color.white_50;
        }
        int selectOrdinal = (faceBeautyModel.state - 1);
        TextView textView = viewHolder.textView;
        // State 2 counts as selected only while the label is visible; state 3 is
        // always selected, and all other states are not.
        if (selectOrdinal == 2 ? textView.getVisibility() == View.GONE : selectOrdinal != 3) {
            selected = false;
        }
        View itemView = viewHolder.itemView;
        Context context = itemView.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, faceBeautyModel.image);
        ImageView imageView = viewHolder.imageView;
        imageView.setImageDrawable(drawable);
        CharSequence text = itemView.getContext().getText(faceBeautyModel.text);
        Intrinsics.checkNotNullExpressionValue(text, "itemView.context.getText(textId)");
        textView.setText(text);
        // 11dp converted to pixels, rounded
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) 11) * textView.getContext().getResources().getDisplayMetrics().density + 0.5f);
        imageView.setContentDescription(text);
        int color = itemView.getContext().getColor(colorId);
        Drawable imageDrawable = imageView.getDrawable();
        // The tint is applied only when a drawable was resolved, while the label color is set
        // either way.
        if (imageDrawable != null) {
            DrawableCompat.setTint(imageDrawable, color);
        }
        textView.setTextColor(color);
        viewHolder.contentLayout.setSelected(selected);
        textView.setSelected(selected);
        imageView.setRotation((float) this.degree);
        // A click on the item goes to the list's listener, which picks the item by its view.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v);
            }
        });
    }

    /**
     * Only the sizes are compared, so a new list of the same length is ignored: the old data stays
     * and notifyDataSetChanged is skipped.
     */
    public void setData(ArrayList<FaceBeautyModel> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (this.features.size() != data.size()) {
            this.features = data;
            notifyDataSetChanged();
        }
    }
}
