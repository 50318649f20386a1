/*
 * Feeds a RecyclerView with one square image view per sticker. Each cell is inflated at the given
 * size and padding and then bound to the sticker's provider URI. When that URI yields no image,
 * the cell falls back to the error image.
 */
package com.sylania.sticker;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/** One cell a sticker of the pack, its image loaded through the sticker provider. */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPreviewViewHolder> {

    private final LayoutInflater layoutInflater;
    private final int errorResource;
    private final int imageSize;
    private final int imagePadding;
    private final StickerPack stickerPack;

    public StickerPackAdapter(LayoutInflater layoutInflater, int errorResource, int imageSize, int imagePadding, StickerPack stickerPack) {
        this.layoutInflater = layoutInflater;
        this.errorResource = errorResource;
        this.imageSize = imageSize;
        this.imagePadding = imagePadding;
        this.stickerPack = stickerPack;
    }

    @Override
    public StickerPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself. Inflating against
        // the parent still supplies the layout params that the next lines resize.
        final ImageView stickerPreview = (ImageView) layoutInflater.inflate(R.layout.sticker_image_item, parent, false);
        stickerPreview.getLayoutParams().width = imageSize;
        stickerPreview.getLayoutParams().height = imageSize;
        stickerPreview.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        return new StickerPreviewViewHolder(stickerPreview);
    }

    @Override
    public void onBindViewHolder(StickerPreviewViewHolder holder, int position) {
        // setImageURI opens and decodes the image synchronously through the content resolver, so
        // the drawable can be checked right after the call.
        holder.stickerPreview.setImageURI(StickerPackUtils.getStickerAssetUri(stickerPack.identifier,
                stickerPack.stickers.get(position).imageFileName));
        // A missing or undecodable file leaves no drawable, so the error resource is shown in its
        // place.
        if (holder.stickerPreview.getDrawable() == null) {
            holder.stickerPreview.setImageResource(errorResource);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPack.stickers.size();
    }

    static class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

        final ImageView stickerPreview;

        StickerPreviewViewHolder(ImageView stickerPreview) {
            super(stickerPreview);
            this.stickerPreview = stickerPreview;
        }
    }
}
