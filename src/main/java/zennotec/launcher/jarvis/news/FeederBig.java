/*
 * Shows RSS articles from the user's chosen news source and lets the user choose another source
 * from a list kept in Firebase Realtime Database. onCreateView reads the stored source as a name
 * and URL joined by "---" and starts an RSS Parser on the URL. The parser's success callback
 * appends articles to myArticles, the same list the FeedAdapter reads, and checkNews polls that
 * list every two seconds to reveal it and a source line once filled. The refresh icon asks the
 * parent FeedWrapper to replace this fragment with a new instance. The settings icon, the source
 * line and the static SHOW_NEWS_DIALOG flag checked in onResume all open the source dialog, where
 * a tapped row stores the new source through Constants.
 */
package zennotec.launcher.jarvis.news;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prof.rssparser.Article;
import com.prof.rssparser.Channel;
import com.prof.rssparser.OnTaskCompleted;
import com.prof.rssparser.Parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeederBig extends Fragment
{
    Context context;
    RecyclerView recyclerView;
    /**
     * Written by the parser callback and read by feedAdapter through the same reference, so
     * nothing is copied between them; cleared at the start of each onCreateView.
     */
    List<Article> myArticles= new ArrayList<>();
    FeedAdapter feedAdapter;
    ProgressBar pr_bar;
    ImageView refreshIcon,next_arrow,previous_arrow, settings_icon;
    TextView disclaim_text;
    Typeface typeface;
    RelativeLayout main_lay;
    /**
     * Both filled in onCreateView by splitting the stored source string.
     */
    String contentFrom="";
    String newsUrl="";
    /**
     * Set in onAttach, before any view exists, because the view holders and dialog rows size
     * themselves from these values.
     */
    int h,w;

    /**
     * Rebuilt from scratch on each Firebase delivery while the source dialog is open.
     */
    ArrayList<News> newsList= new ArrayList<>();
    /**
     * Polls every 2 s on the calling thread's looper. While the list is empty it reposts itself
     * and hides the list; it stops once articles exist, the feed failed or the fragment is
     * detached.
     */
    void checkNews()
    {
        Handler myHandler=new Handler();

        myHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(context!=null&&isAdded())
                {
                    // The parser callback never notifies the adapter, so this notifyDataSetChanged
                    // is what makes newly parsed rows appear, up to two seconds after parsing
                    // ends.
                    if(myArticles.size()>0)
                    {
                        recyclerView.setVisibility(View.VISIBLE);
                        feedAdapter.notifyDataSetChanged();
                        disclaim_text.setVisibility(View.VISIBLE);

                        String con_text=getString(R.string.content_source);

                        // The line reads the content_source resource text, then " : ", then the
                        // stored source name.
                        disclaim_text.setText(con_text+" : "+contentFrom);
                        disclaim_text.setGravity(Gravity.CENTER);
                        disclaim_text.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                showNewsSourceDialog();

                            }
                        });

                        if(pr_bar!=null&& pr_bar.getVisibility()==View.VISIBLE)
                        pr_bar.setVisibility(View.GONE);
                    }

                    else
                    {
                        // A visible progress bar means parsing has neither succeeded nor failed
                        // yet; onError hides it, which ends the polling.
                        if(pr_bar.getVisibility()==View.VISIBLE)
                        checkNews();
                        recyclerView.setVisibility(View.GONE);
                    }

                }

            }
        },2000);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context=context;
        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState)
    {
        View view=layoutInflater.inflate(R.layout.feed_reader_big,viewGroup,false);

        // The stored value must contain the "---" separator, e.g. "A---B" gives contentFrom "A"
        // and newsUrl "B"; with no separator sourceParts has one element and reading index 1
        // throws ArrayIndexOutOfBoundsException.
        String[] sourceParts=Constants.getNewsSource(context).split("---");
        contentFrom=sourceParts[0];
        newsUrl=sourceParts[1];

        typeface=Typeface.DEFAULT_BOLD;
        pr_bar=view.findViewById(R.id.pr_bar);
        pr_bar.setVisibility(View.VISIBLE);
        pr_bar.getIndeterminateDrawable().setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
        settings_icon=view.findViewById(R.id.settings_icon);
        refreshIcon=view.findViewById(R.id.refresh_icon);
        disclaim_text=view.findViewById(R.id.disclaim_text);
        // The fragment instance can outlive its view, so articles from an earlier view are dropped
        // before the new adapter is bound to the list.
        myArticles.clear();
        recyclerView= view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this exact list object, so later appends reach it without a new
        // adapter.
        feedAdapter= new FeedAdapter(context,myArticles);
        main_lay=view.findViewById(R.id.main_lay);

        recyclerView.setAdapter(feedAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Both icons are square at 8% of width, e.g. 86 px on a 1080 px screen, inset 5% from the
        // top and their own side.
        RelativeLayout.LayoutParams myPrams=new RelativeLayout.LayoutParams(w*8/100,w*8/100);
        myPrams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        myPrams.addRule(RelativeLayout.ALIGN_PARENT_END);
        myPrams.setMargins(w*2/100,w*5/100,w*5/100,w*2/100);
        settings_icon.setLayoutParams(myPrams);
        settings_icon.setPadding(w*2/100,w*2/100,w*2/100,w*2/100);

        RelativeLayout.LayoutParams myPrams2=new RelativeLayout.LayoutParams(w*8/100,w*8/100);
        myPrams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        myPrams2.addRule(RelativeLayout.ALIGN_PARENT_START);
        myPrams2.setMargins(w*5/100,w*5/100,w*2/100,w*2/100);
        refreshIcon.setLayoutParams(myPrams2);
        refreshIcon.setPadding(w*2/100,w*2/100,w*2/100,w*2/100);

        settings_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showNewsSourceDialog();
            }
        });

        refreshIcon.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                // The icon spins to 360 degrees over 500 ms, then
                                                // spins to -360 while the parent replaces this
                                                // fragment; the toast shows at once on the click,
                                                // before the first spin ends.
                                                refreshIcon.animate().rotation(360).withEndAction(
                                                        new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                // The cast requires this fragment to be a child of
                                                                // FeedWrapper, which is how FeedWrapper.redoFeedRead
                                                                // installs it.
                                                                refreshIcon.animate().rotation(-360).setDuration(500);
                                                                ((FeedWrapper) getParentFragment()).redoFeedRead(new FeederBig(),"feed_big");
                                                            }
                                                        }).setDuration(500);

                                                Toast.makeText(context,context.getString(R.string.reloading_feed),Toast.LENGTH_LONG).show();

                                            }
                                        }

        );

        next_arrow=view.findViewById(R.id.next_arrow);
        previous_arrow=view.findViewById(R.id.previous_arrow);

        Parser parser = new Parser.Builder().build();

        // Callbacks are registered before execute so the result of this run is delivered to them.
        parser.onFinish(new OnTaskCompleted() {

            @Override
            //what to do when the parsing is done
            public void onTaskCompleted(Channel channel)
            {
                // Only appends; display is left to the checkNews poll.
                myArticles.addAll(channel.getArticles());
            }

            @Override
            //what to do in case of error
            public void onError(Exception e) {
                // Hiding the bar is also the signal that stops checkNews from reposting itself.
                pr_bar.setVisibility(View.GONE);
                Toast.makeText(context,context.getString(R.string.feed_failed),Toast.LENGTH_LONG).show();
            }

        });

          parser.execute(newsUrl);

          disclaim_text.setVisibility(View.GONE);

          disclaim_text.setTextColor(Color.WHITE);
          disclaim_text.setTypeface(typeface);

        // The first poll runs two seconds after the view is created.
        checkNews();

        next_arrow.setVisibility(View.GONE);
        previous_arrow.setVisibility(View.GONE);

        Constants.getTheme(context);

           settings_icon.setImageResource(R.drawable.settings_icon);
           refreshIcon.setImageResource(R.drawable.refresh_icon);

        return view;
    }

    private void showNewsSourceDialog()
    {
        if(context==null){return;}

        // Cleared here as well as on each data change so a reopened dialog starts empty.
        newsList.clear();
        Dialog dialog=new Dialog(context);
        dialog.setContentView(R.layout.news_dialog);
        LinearLayout news_dialog_container=dialog.findViewById(R.id.news_dialog_container);
        news_dialog_container.setBackgroundColor(getResources().getColor(R.color.settings_back));

        FirebaseDatabase firebaseDatabase=FirebaseDatabase.getInstance();
        DatabaseReference databaseReference=firebaseDatabase.getReference("News");

        // addValueEventListener returns the listener it registered, kept so the dismiss handler
        // can remove exactly this one.
        ValueEventListener sourcesListener=databaseReference.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // The listener stays registered while the dialog is open and fires again on every
                // change, so the list and its rows are rebuilt from scratch each time.
                newsList.clear();
                news_dialog_container.removeAllViews();
               // The rows are already cleared before this check, so a callback arriving without a
               // context leaves the dialog empty.
               if(context==null){return;}
                if(isAdded())
                {
                    for(DataSnapshot mData:dataSnapshot.getChildren())
                    {
                        // Each child under "News" is mapped onto a News object by field name.
                        News myNews =mData.getValue(News.class);
                        newsList.add(myNews);
                    }

                    //UpdateUI
                    if(newsList.size()>0)
                    {
                        // String compareTo orders by country name with uppercase letters before
                        // lowercase, e.g. "India" before "Japan" before "india".
                        Collections.sort(newsList, new Comparator<News>()
                        {
                            public int compare(News o1, News o2)
                            {
                                return o1.getCountry().compareTo(o2.getCountry());
                            }

                        });

                        for(int i=0;i<newsList.size();i++)
                        {
                            News myNews=newsList.get(i);

                            String content_source=myNews.getContent_from();
                            String url=myNews.getUrl();
                            String language=myNews.getLanguage();
                            String country=myNews.getCountry();

                            // Each source becomes one tappable vertical block with country,
                            // language and source name labels, padded 3% of screen width.
                            LinearLayout subContainer= new LinearLayout(context);
                            subContainer.setOrientation(LinearLayout.VERTICAL);

                                subContainer.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);

                            news_dialog_container.addView(subContainer);

                            TextView news_country= new TextView(context);
                            news_country.setText(getString(R.string.country_str)+"  - "+country);
                            subContainer.addView(news_country);

                            news_country.setTypeface(typeface);
                            news_country.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);

                            news_country.setTextColor(Color.WHITE);

                            TextView news_lang=new TextView(context);
                            news_lang.setText(getString(R.string.language_str)+"  - "+language);
                            subContainer.addView(news_lang);

                            news_lang.setTypeface(typeface);
                            news_lang.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                            news_lang.setTextColor(Color.WHITE);

                            TextView source= new TextView(context);
                            source.setText(getString(R.string.content_source)+"  - "+content_source);
                            subContainer.addView(source);

                            source.setTypeface(typeface);
                            source.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                            source.setTextColor(Color.WHITE);

                            subContainer.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Saves the picked name and URL and closes the dialog, which
                                    // also unregisters the Firebase listener; the current list is
                                    // not rebuilt here, and onCreateView reads the stored source
                                    // the next time this fragment's view is created, e.g. after
                                    // refresh.
                                    Constants.setNewsSource(context,content_source,url);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                }

            }

            // With no handling here, a cancelled read leaves the dialog without rows.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {

            }
        });
        // Removing the listener on dismiss stops later database changes from rebuilding rows in a
        // closed dialog.
        dialog.setOnDismissListener(d -> databaseReference.removeEventListener(sourcesListener));

        dialog.show();
    }

    /**
     * An inner, non-static class, so it reads the fragment's w, h and typeface and launches
     * intents through the fragment's startActivity.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder>
    {
        /**
         * The same list object as the fragment's myArticles, so its size tracks the parser's
         * appends.
         */
        private List<Article> articles;
        private Context context;

        public  FeedAdapter(Context context, List<Article> articles)
        {
            this.articles=articles;
            this.context=context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder
        {
             public TextView titleArticle;
            public TextView source_text;
            public TextView pub_date;
             public RoundedImageView imgArticle;
             public RelativeLayout single_list;

            /**
             * Sizing and styling done here run once per holder rather than on every bind.
             */
            public MyViewHolder(@NonNull View itemView)
            {
                super(itemView);
                titleArticle=itemView.findViewById(R.id.title_article);
                source_text=itemView.findViewById(R.id.source_text);
                pub_date=itemView.findViewById(R.id.pub_date);
                imgArticle=itemView.findViewById(R.id.img_article);
                single_list=itemView.findViewById(R.id.single_list);

                imgArticle.setCornerRadius(w*5/100);

                pub_date.setTypeface(typeface);

                // The image is square at 12% of screen height, e.g. 240 px when h is 2000, and the
                // title is laid out to its end.
                RelativeLayout.LayoutParams myParams2=new RelativeLayout.LayoutParams(h*12/100,h*12/100);
                myParams2.setMargins(w*3/100,w*3/100,w*3/100,w*3/100);
                myParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                imgArticle.setLayoutParams(myParams2);

                RelativeLayout.LayoutParams myParams3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                myParams3.setMargins(w*3/100,w*3/100,w*3/100,w*3/100);
                myParams3.addRule(RelativeLayout.CENTER_VERTICAL);
                myParams3.addRule(RelativeLayout.END_OF,imgArticle.getId());
                titleArticle.setLayoutParams(myParams3);

                titleArticle.setTextColor(Color.WHITE);

                titleArticle.setTypeface(typeface);
                titleArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

            }
        }

        @Override
        public int getItemCount()
        {
            return articles.size();
        }

        @Override
        public long getItemId(int position)
        {
            // Returns the base class value; without stable ids RecyclerView does not rely on it.
            return super.getItemId(position);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
        {
             // Holders are recycled, so both click listeners are set again on every bind to
             // capture this position's article.
             Article article= articles.get(position);
             holder.titleArticle.setText(article.getTitle());
            holder.source_text.setText(article.getSourceName());
            holder.source_text.setTypeface(typeface);

            holder.pub_date.setText(article.getPubDate());

            holder.source_text.setTextColor(Color.WHITE);

            holder.pub_date.setTextColor(Color.WHITE);

            holder.source_text.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any exception, such as a null URL or no app able to handle the VIEW intent,
                    // is caught and ignored, so the tap does nothing.
                    try
                    {
                        String myUrl=article.getSourceUrl();
                        Intent intent=new Intent("android.intent.action.VIEW");
                        Uri uri=Uri.parse(myUrl);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    catch (Exception e)
                    {

                    }
                }
            });

            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.no_image_icon,
                    null);

            // Glide center-crops the image and rounds its bitmap corners by 50 px, showing the
            // no-image icon until the load completes.
            Glide.with(context).load(article.getImage()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(50)))
                    .placeholder(drawable)
                    .into(holder.imgArticle) ;

            // Tapping the row opens the article link, while tapping the source label opens the
            // source URL.
            holder.single_list.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String myUrl=article.getLink();
                        Intent intent=new Intent("android.intent.action.VIEW");
                        Uri uri=Uri.parse(myUrl);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    catch (Exception e)
                    {

                    }
                }
            });


        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
             View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_adapter_single_big,parent,false);
            return new MyViewHolder(view);
        }

    }

    /**
     * Static so other code can ask for the source dialog before this fragment resumes; onResume
     * clears it before opening, so one request opens at most one dialog, and only when a context
     * is attached.
     */
    public static boolean SHOW_NEWS_DIALOG=false;
    @Override
    public void onResume()
    {
        if(SHOW_NEWS_DIALOG)
        {
            SHOW_NEWS_DIALOG=false;

            if(context!=null)
                showNewsSourceDialog();
        }
        super.onResume();
    }
}
