/*
 * Hosts the news reader behind an opening animation that splits the launcher icon in two.
 * onCreateView sets MainActivity's static newsShowing flag and cuts the icon bitmap into top and
 * bottom halves. Those halves sit in two shape image views stacked above and below a center
 * anchor. After 450 ms it shows the background and slides the halves 45% of screen height apart,
 * while the feed container fades in. The feed itself is a FeederBig placed into feed_lay by
 * redoFeedRead, which that child also calls to replace itself on refresh.
 */
package zennotec.launcher.jarvis.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MainActivity;
import zennotec.launcher.jarvis.R;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

public class FeedWrapper extends Fragment
{
    TextView center_point;
    /**
     * Screen size in pixels, read in onCreateView and used for corner radii, half heights, slide
     * distance and padding.
     */
    int w,h;
    /**
     * Set in onAttach; redoFeedRead refuses to run a transaction until it is set.
     */
    Context context;
    /**
     * Each onCreateView replaces them with the new view's instances. They belong to this fragment,
     * so a destroyed view and its activity are not held after the fragment is gone.
     */
    public RelativeLayout feed_lay;
    public ShapeableImageView topHaf,bottomHalf;
    public RelativeLayout feed_back;

    /**
     * Holds only the most recent child transaction; each redoFeedRead call overwrites it.
     */
    FragmentTransaction fragmentTransaction;

    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    BroadcastReceiver reloadNews=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState)
    {
        View view=layoutInflater.inflate(R.layout.feed_wrapper,viewGroup,false);
        MainActivity.newsShowing=true;

        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;

        feed_lay=view.findViewById(R.id.feed_lay);
        feed_back=view.findViewById(R.id.feed_back);

        topHaf=view.findViewById(R.id.top_half);
        bottomHalf=view.findViewById(R.id.bottom_half);
        center_point=view.findViewById(R.id.center_point);

        Bitmap cirlce_bitmap=Constants.getJarvisIcon(context);

        // Without a usable icon the two halves keep whatever image the layout gives them, but
        // their sizing and animation still run.
        if(cirlce_bitmap!=null &&cirlce_bitmap.getWidth()>0)
        {
            // For a 200x200 icon the top half takes rows 0-99 and the bottom half rows 100-199;
            // with an odd height such as 201 both halves are 100 rows and the last row is dropped.
            Bitmap myTopHalf =Bitmap.createBitmap(cirlce_bitmap, 0, 0, cirlce_bitmap.getWidth(), cirlce_bitmap.getHeight()/2);
            Bitmap myBottomHalf  = Bitmap.createBitmap(cirlce_bitmap, 0, cirlce_bitmap.getHeight()/2,cirlce_bitmap.getWidth(), cirlce_bitmap.getHeight()/2);

            topHaf.setImageBitmap(myTopHalf);
            bottomHalf.setImageBitmap(myBottomHalf);
        }

        // All four radii use the same value, e.g. size 10 on a 1080 px wide screen gives
        // 10*1080/80 = 135 px; it is also the height given to each half below, so only the outer
        // corners are rounded.
        int topLeftRadius =Constants.getJarvisSize(context)*w/80;
        int topRightRadius=Constants.getJarvisSize(context)*w/80;
        int bottomLeftRadius=Constants.getJarvisSize(context)*w/80;
        int bottomRightRadius=Constants.getJarvisSize(context)*w/80;

        //Top Image View Rounded Corners
        topHaf.setShapeAppearanceModel(topHaf.getShapeAppearanceModel()
                .toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED,topLeftRadius)
                .setTopRightCorner(CornerFamily.ROUNDED,topRightRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED,0)
                .setBottomRightCorner(CornerFamily.ROUNDED,0)
                .build());

        //Bottom Image View Rounded Corners
        bottomHalf.setShapeAppearanceModel(bottomHalf.getShapeAppearanceModel()
                .toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED,0)
                .setTopRightCorner(CornerFamily.ROUNDED,0)
                .setBottomLeftCorner(CornerFamily.ROUNDED,bottomLeftRadius)
                .setBottomRightCorner(CornerFamily.ROUNDED,bottomRightRadius)
                .build());

        // Kept hidden until the delayed runnable starts the halves sliding apart.
        feed_back.setVisibility(View.GONE);
        RelativeLayout.LayoutParams myParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , Constants.getJarvisSize(context)*w/80);

        // ABOVE and BELOW the same anchor make the halves meet at center_point and read as one
        // icon before they separate.
        myParams.addRule(RelativeLayout.ABOVE,center_point.getId());
        topHaf.setLayoutParams(myParams);

        RelativeLayout.LayoutParams myParams2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , Constants.getJarvisSize(context)*w/80);

        myParams2.addRule(RelativeLayout.BELOW,center_point.getId());
        bottomHalf.setLayoutParams(myParams2);

        // The no-argument Handler binds to the current thread's looper, here the main thread that
        // runs onCreateView.
        Handler myHandler=new Handler();

        myHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                feed_back.setVisibility(View.VISIBLE);

                // Integer percent math: with h = 2000 the top half moves up 900 px and the bottom
                // half down 900 px over 400 ms.
                topHaf.animate().translationY(-(h*45)/100).setDuration(400);
                bottomHalf.animate().translationY((h*45)/100).setDuration(400);
            }


        },450);

        feed_lay.setPadding(0,h*5/100,0,h*7/100);
        feed_lay.setAlpha(0);
        // The fade runs from 400 to 800 ms after view creation, overlapping the slide that starts
        // at 450 ms.
        feed_lay.animate().alpha(1).setStartDelay(400).setDuration(400);

        // Every view creation installs a fresh FeederBig, so the feed is reloaded whenever this
        // view is rebuilt.
        redoFeedRead(new FeederBig(),"feed_big");

        return view;
    }

    void redoFeedRead(Fragment fragment, String tag)
    {
        // replace removes whatever child is in feed_lay, which is how a FeederBig refresh swaps
        // itself for a new instance; commitAllowingStateLoss lets the commit happen even after
        // state is saved, at the cost of the change not being restored.
        if (isAdded()&&context!=null)
        {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.feed_lay, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

}
