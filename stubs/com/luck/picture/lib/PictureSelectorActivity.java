// Stand-in for PictureSelector v2 (the served v3 has another API): a plain picker screen. It lists
// the device's media of the asked kind from MediaStore, newest first (videos shorter than
// videoMinSecond left out), with thumbnails through the given ImageEngine; a tap hands that item on
// as a one-element list, back cancels.
package com.luck.picture.lib;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes its settings from the static PictureSelectionModel.current, queries MediaStore once in
 * onCreate and closes on the first tap. The library's picker differs: it asks for storage
 * permission itself, lets the title open a list of albums, and offers preview and multi-select,
 * none of which this screen has.
 */
public class PictureSelectorActivity extends Activity {
    private PictureSelectionModel model;
    private final List<LocalMedia> medias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = PictureSelectionModel.current;
        setContentView(R.layout.picture_selector);
        PictureSelectorUIStyle style = model.uiStyle;
        findViewById(R.id.picture_container).setBackgroundColor(style.picture_container_backgroundColor);
        findViewById(R.id.picture_title_bar).setBackgroundColor(style.picture_top_titleBarBackgroundColor);
        TextView title = findViewById(R.id.picture_title);
        title.setTextColor(style.picture_top_titleTextColor);
        if (style.picture_top_titleAlbumBackground != 0) {
            title.setBackgroundResource(style.picture_top_titleAlbumBackground);
        }
        if (style.isdDefTitle) {
            title.setText(model.chooseMode == PictureMimeType.ofVideo() ? "所有视频" : "相机胶卷");
        } else {
            title.setText(style.titleText);
        }
        ImageView back = findViewById(R.id.picture_left_back);
        if (style.picture_top_leftBack != 0) {
            back.setImageResource(style.picture_top_leftBack);
        }
        back.setOnClickListener(v -> onBackPressed());

        loadMedia();
        RecyclerView recyclerView = findViewById(R.id.picture_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
                imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LocalMedia media = medias.get(position);
                ImageView imageView = (ImageView) holder.itemView;
                if (model.imageEngine != null) {
                    model.imageEngine.loadImage(imageView.getContext(), media.getPath(), imageView);
                }
                imageView.setOnClickListener(v -> onPick(media));
            }

            @Override
            public int getItemCount() {
                return medias.size();
            }
        });
    }

    private void loadMedia() {
        String selection;
        String[] args;
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String minMs = String.valueOf(model.videoMinSecond * 1000L);
        if (model.chooseMode == PictureMimeType.ofVideo()) {
            selection = "media_type=? AND duration>=?";
            args = new String[]{video, minMs};
        } else if (model.chooseMode == PictureMimeType.ofImage()) {
            selection = "media_type=?";
            args = new String[]{image};
        } else {
            selection = "media_type=? OR (media_type=? AND duration>=?)";
            args = new String[]{image, video, minMs};
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                medias.add(new LocalMedia(cursor.getString(0)));
            }
        }
    }

    private void onPick(LocalMedia media) {
        model.listener.onResult(Collections.singletonList(media));
        close();
    }

    @Override
    public void onBackPressed() {
        model.listener.onCancel();
        close();
    }

    private void close() {
        finish();
        if (model.windowAnimationStyle != null) {
            overridePendingTransition(0, model.windowAnimationStyle.activityExitAnimation);
        }
    }
}
