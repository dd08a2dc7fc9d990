/*
 * Shows a two-page tutorial in a ViewPager that appears endless. The adapter reports 1000
 * positions and maps each one to one of the two page layouts by remainder, and the activity starts
 * in the middle at position 400. Page changes keep the radio group indicator and the skip/finish
 * button in step. button_click jumps to position 400 or 401, or closes the activity.
 */
package nl.solrotec.gosujoseki;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class Activity_Tutorial extends AppCompatActivity implements ViewPager.OnPageChangeListener{
    private ViewPager pager;
    private RadioGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_root);

        // Layout ids in page order; positions reach index 0 or 1 by taking the position modulo the
        // list size.
        List<Integer> pages = new ArrayList<>();
        pages.add(R.layout.tutorial_page_1);
        pages.add(R.layout.tutorial_page_2_play_joseki);

        Custom_Pager_Adapter adapter = new Custom_Pager_Adapter(this, pages);

        pager = findViewById(R.id.tutorial_switch);
        pager.setAdapter(adapter);

        group = findViewById(R.id.radio_group);
        // Position 400 maps to page 0 (400 % 2 is 0) and leaves hundreds of positions to swipe in
        // either direction; the listener is added afterwards, so this first jump does not go
        // through onPageSelected.
        pager.setCurrentItem(400);

        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position)
    {
        // Reduces the pager position to a page index, which matches the two-entry page list; for
        // example, position 403 checks radio child 1.
        position = position % 2;
        int id = group.getChildAt(position).getId();
        group.check(id);
        update_button_skip(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    public void button_click(View v)
    {
        switch(v.getId())
        {
            // The radio buttons jump to the fixed positions 400 and 401, not to positions relative
            // to the current one, so after a long swipe the pager scrolls back toward the middle.
            case R.id.radio_id_1:
                pager.setCurrentItem(400, true);
                break;
            case R.id.radio_id_2:
                pager.setCurrentItem(401, true);
                break;
            case R.id.button_skip:
                finish();
                break;
        }
    }

    private void update_button_skip(int id)
    {
        // Index 1 (the last page) switches the text to finish. Index 0 restores the skip text with
        // the accent colour, and every other index, including 1, gets the primary colour.
        if(id == 1)
        {
            Button button = findViewById(R.id.button_skip);
            button.setText(getResources().getString(R.string.button_text_finish));
        }
        if(id == 0) {
            Button button = findViewById(R.id.button_skip);
            button.setText(getResources().getString(R.string.button_text_skip));
            button.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else {
            Button button = findViewById(R.id.button_skip);
            button.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    private class Custom_Pager_Adapter extends PagerAdapter {
        private final List<Integer> pages;
        private final Context context;

        private Custom_Pager_Adapter(Context context, List<Integer> pages) {
            this.context = context;
            this.pages = pages;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            // Folds the virtual position onto the real page list; for example, position 401 with
            // two pages inflates the second layout.
            position = position % pages.size();
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup layout = (ViewGroup) inflater.inflate(pages.get(position), collection, false);
            collection.addView(layout);
            return layout;
        }


        @Override
        public int getCount()
        { return 1000; }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
        { return view == object; }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view)
        { collection.removeView((View) view); }
    }
}
