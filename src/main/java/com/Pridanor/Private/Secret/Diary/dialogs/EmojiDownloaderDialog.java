/*
 * Lists the downloadable emoji packs from EmojiLoadingManager in a RecyclerView dialog, showing
 * each pack's icon and name, and starts EmojiPackDownloaderService for the pack the user taps. The
 * list is read once in the constructor and shared by the adapter and the view holders, which index
 * it by position. Tapping a row dismisses the dialog, then passes that pack's URL and key to the
 * service as the extras "link" and "key".
 */
package com.Pridanor.Private.Secret.Diary.dialogs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.services.EmojiPackDownloaderService;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.loader.EmojiLoadingManager;
import com.vanniktech.emoji.models.EMojiDownloadModel;

import java.util.List;

public class EmojiDownloaderDialog extends AppCompatDialog {
    private List<EMojiDownloadModel> emojis;

    public EmojiDownloaderDialog(Context context) {
        super(context);
        this.setTitle("Choose a Pack to download");
        this.setContentView(R.layout.dialog_emoji_download);
        this.emojis = EmojiLoadingManager.getData(context);
        RecyclerView recycler = findViewById(R.id.recyclerviewDialogEmoji);
        // If the layout has no list view, no adapter is set and the dialog opens empty.
        if (recycler != null) {
            recycler.setAdapter(new RecyclerView.Adapter<EmojiDownloaderDialog.ViewHolder>() {
                @NonNull
                public EmojiDownloaderDialog.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new EmojiDownloaderDialog.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_download_item, parent, false));
                }

                public void onBindViewHolder(@NonNull EmojiDownloaderDialog.ViewHolder holder, int position) {
                    // getImage() must not be null; an empty string skips loading and clears the
                    // icon, so a recycled row shows no other pack's image.
                    if (!EmojiDownloaderDialog.this.emojis.get(position).getImage().isEmpty()) {
                        // Picasso loads into the holder's ImageView asynchronously; the name below
                        // is set at once, without waiting for the image.
                        Picasso.get().load(EmojiDownloaderDialog.this.emojis.get(position).getImage()).into(holder.icon);
                    } else {
                        Picasso.get().cancelRequest(holder.icon);
                        holder.icon.setImageDrawable(null);
                    }
                    holder.name.setText(EmojiDownloaderDialog.this.emojis.get(position).getName());
                }

                public int getItemCount() {
                    // The list is assigned only in the constructor, so the count stays fixed while
                    // the dialog is open.
                    return EmojiDownloaderDialog.this.emojis.size();
                }
            });
        }
    }

    public void show() {
        super.show();
        // The size is set after super.show(), so the window fills the screen width and fits its
        // height to the content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView name;

        private ViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable and handled by this holder's onClick.
            itemView.setOnClickListener(this);
            this.icon = itemView.findViewById(R.id.emojiIcon);
            this.name = itemView.findViewById(R.id.emojiName);
        }

        public void onClick(View v) {
            EmojiDownloaderDialog.this.dismiss();
            // getLayoutPosition() picks the pack of the tapped row; both extras come from that
            // same list entry.
            EmojiDownloaderDialog.this.getContext().startService(new Intent(EmojiDownloaderDialog.this.getContext(), EmojiPackDownloaderService.class).putExtra("link", EmojiDownloaderDialog.this.emojis.get(getLayoutPosition()).getUrl()).putExtra("key", EmojiDownloaderDialog.this.emojis.get(getLayoutPosition()).getKey()));
        }
    }
}
