/*
 * Full-screen pager over the static AddNoteActivity.imagePaths list, which the note shares with
 * this screen, so removing a page here edits the note's list directly. Each page decodes its file
 * through Universal Image Loader when the pager builds it. The remove button deletes the current
 * index from that list. It then refreshes the pager, or closes the screen once the list is empty.
 */
package com.Pridanor.Private.Secret.Diary.activites;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Pridanor.Private.Secret.Diary.AdsManager;
import com.Pridanor.Private.Secret.Diary.Application;
import com.Pridanor.Private.Secret.Diary.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Pages through AddNoteActivity.imagePaths, starting at the one-based extra "currentitem". Remove
 * takes the shown picture out of that list (the file stays). Every exit returns RESULT_OK so the
 * note rebuilds its thumbnails.
 */
public class ImageGalleryActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private ViewPager pager;

    /**
     * Reads the shared list on every call, so getCount reflects a removal as soon as
     * notifyDataSetChanged runs.
     */
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return AddNoteActivity.imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageGalleryActivity.this);
            imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + AddNoteActivity.imagePaths.get(position)));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A removal shifts the later pictures, so every page is rebuilt.
            return POSITION_NONE;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Application.applyWindowSettings(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        // The GALLERY ad is shown on every opening unless the app is ad-free.
        AdsManager.getInstance().showAd(AdsManager.AdType.GALLERY);
        // Set once here so back returns it as well.
        setResult(RESULT_OK);

        pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(adapter);
        // The extra is one-based: currentitem 3 opens index 2, and without the extra the default 1
        // opens the first page.
        pager.setCurrentItem(getIntent().getIntExtra("currentitem", 1) - 1);

        findViewById(R.id.gallery_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with four paths and index 1 removed, old indices 0, 2 and 3 become 0, 1
                // and 2, and POSITION_NONE makes the pager rebuild every page.
                AddNoteActivity.imagePaths.remove(pager.getCurrentItem());
                // Closing on empty leaves the pager with no pages to show, and the RESULT_OK set
                // earlier still reaches the note.
                if (AddNoteActivity.imagePaths.isEmpty())
                    finish();
                else
                    adapter.notifyDataSetChanged();
            }
        });
    }
}
