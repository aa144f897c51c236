/*
 * Adapts a chat transcript to list rows, drawing each message either as a user bubble or as an
 * assistant bubble with avatar, optional side text and optional picture. The messages, alignments,
 * images and loveTexts lists run in parallel by position, and the theme key picks between two
 * assistant layouts. getView chooses the layout from the alignment value, renders the message HTML
 * through ShowHtml, and pulls the first image tag's URL out of the raw message to load it with
 * Glide.
 */
package app.jallario.fahsai;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter's count comes from messages, so alignments, images and loveTexts must hold at least
 * as many entries, in the same order.
 */
public class CustomListViewBlack extends ArrayAdapter<String> {

    Context context;
    LayoutInflater inflater;
    ArrayList<String> messages;
    List<Integer> alignments;
    ArrayList<String> images;
    ArrayList<String> loveTexts;
    String themeKey;

    private ProgressDialog dialog;

    /**
     * Shared across calls and overwritten on each getView, so it only refers to the row built
     * last.
     */
    TextView messageView ;
    ShowHtml htmlHelper = new ShowHtml();


    public CustomListViewBlack(Context context, int textViewResourceId, ArrayList<String> messages, List<Integer> alignments, ArrayList<String> images, ArrayList<String> loveTexts, String theme_Key) {
        super(context, textViewResourceId, messages);

        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messages = messages;
        this.alignments = alignments;
        this.images = images;
        this.loveTexts = loveTexts;
        this.themeKey = theme_Key;
    }

    private HashMap<String, Drawable> mImageCache = new HashMap<String, Drawable>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        // 5 is Gravity.RIGHT; right-aligned entries use the user's layout, with white text and no
        // icon or picture.
        if(alignments.get(position) == 5){
                View row = inflater.inflate(R.layout.message_you, parent, false);
                messageView = (TextView) row
                            .findViewById(R.id.message_you);
                messageView.setGravity(alignments.get(position));
                messageView.setTextColor(Color.WHITE);
                messageView.setText(htmlHelper.fromHtml(messages.get(position)));
                return row;

        }else {

            View row;

            // Theme key "0" selects the white assistant layout; any other value selects the
            // default one.
            if (themeKey.equals("0")) {
                row = inflater.inflate(R.layout.message_fahsai_white, parent, false);
            }else{
                row = inflater.inflate(R.layout.message_fahsai, parent, false);
            }

            messageView = (TextView) row
                    .findViewById(R.id.message_fahsai);

            TextView loveTextView = (TextView) row
                    .findViewById(R.id.message_fahsai_love);



            String txtVal = messages.get(position);
            // Image tags are removed from the displayed text; the picture itself is loaded
            // separately below from the untouched message.
            txtVal = txtVal.replaceAll("<img.*?>","");
            txtVal = txtVal.replaceAll("<img.*?>.*?</img>","");

            messageView.setText(htmlHelper.fromHtml(txtVal));

            messageView.setLinkTextColor(ContextCompat.getColor(context, R.color.textlink));
            // LinkMovementMethod makes links in the rendered HTML clickable.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());





            ImageView icon = (ImageView) row.findViewById(R.id.icon);

                // The assistant message and its side text take the position's alignment value as
                // their gravity.
                messageView.setGravity(alignments.get(position));
                messageView.setTextColor(Color.BLACK);

                loveTextView.setGravity(alignments.get(position));
                loveTextView.setTextColor(Color.GRAY);




            String s = images.get(position);
            String s2 = loveTexts.get(position);

            loveTextView.setText(s2);

            // A null side text or the value "no" hides its view.
            if(s2 == null || s2.equals("no")){
                loveTextView.findViewById(R.id.message_fahsai_love).setVisibility(View.GONE);
            }

            // Known avatar names, a to q without e, map to drawables; any other name leaves the
            // icon as the layout sets it.
            if(s.equals("a.gif")){
                    icon.setImageResource(R.drawable.a);
                }else if(s.equals("b.gif")){
                    icon.setImageResource(R.drawable.b);
                }else if(s.equals("c.gif")){
                    icon.setImageResource(R.drawable.c);
                }else if(s.equals("d.gif")){
                    icon.setImageResource(R.drawable.d);
                }else if(s.equals("f.gif")){
                    icon.setImageResource(R.drawable.f);
                }else if(s.equals("g.gif")){
                    icon.setImageResource(R.drawable.g);
                }else if(s.equals("h.gif")){
                    icon.setImageResource(R.drawable.h);
                }else if(s.equals("i.gif")){
                    icon.setImageResource(R.drawable.i);
                }else if(s.equals("j.gif")){
                    icon.setImageResource(R.drawable.j);
                }else if(s.equals("k.gif")){
                    icon.setImageResource(R.drawable.k);
                }else if(s.equals("l.gif")){
                    icon.setImageResource(R.drawable.l);
                }else if(s.equals("m.gif")){
                    icon.setImageResource(R.drawable.m);
                }else if(s.equals("n.gif")){
                    icon.setImageResource(R.drawable.n);
                }else if(s.equals("o.gif")){
                    icon.setImageResource(R.drawable.o);
                }else if(s.equals("p.gif")){
                    icon.setImageResource(R.drawable.p);
                }else if(s.equals("q.gif")){
                    icon.setImageResource(R.drawable.q);
                }


            ImageView picture = (ImageView) row.findViewById(R.id.picture);
            View pictureLine = row.findViewById(R.id.picture_line);
            View pictureLineEmpty = row.findViewById(R.id.picture_line_empty);




            ImageView fahsai_typing = (ImageView) row.findViewById(R.id.fahsai_typing);


            TextView messageX = (TextView) row.findViewById(R.id.message_fahsai);
            // The regex runs on the original message, before the image tags were removed.
            String txt = messages.get(position);


            // Captures the src attribute of the first <img> tag
            String pattern = "<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

            Boolean chk_tag = false;
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(txt);
            // Only the first match is used; for example, a message containing <img src='x.png'>
            // yields x.png as group 1.
            if(m.find()) {
                chk_tag = true;
            }

            if(chk_tag)
            {

                // With a picture, the typing indicator is hidden; the picture line and the empty
                // picture line keep their layout visibility.
                fahsai_typing.findViewById(R.id.fahsai_typing).setVisibility(View.GONE);

                String url_prop = m.group(1);



                // Glide shows a loading drawable, then the image or an error drawable, and caches
                // both source and resized data on disk.
                Glide.with(context).load(url_prop)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.picture_loading)
                                .error(R.drawable.picture_no_load)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false from both callbacks lets Glide set the result or
                                // error drawable on the target itself.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(picture);


            }else{
                // The exact processing text is treated as a placeholder: the animated typing GIF
                // replaces the message text, and the picture views are hidden.
                if(txt.equals("ฟ้าใสกำลังประมวลผล...")){

                    Glide.with(context)
                            .asGif().load(R.drawable.fahsai_typing)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.fahsai_typing)
                                    .error(R.drawable.fahsai_typing)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                            .into(fahsai_typing);

                    fahsai_typing.findViewById(R.id.fahsai_typing).setVisibility(View.VISIBLE);
                    messageX.findViewById(R.id.message_fahsai).setVisibility(View.GONE);

                    pictureLine.findViewById(R.id.picture_line).setVisibility(View.GONE);
                    picture.findViewById(R.id.picture).setVisibility(View.GONE);



                }else{

                    // A plain text message hides the typing indicator and both picture views.
                    fahsai_typing.findViewById(R.id.fahsai_typing).setVisibility(View.GONE);



                    pictureLine.findViewById(R.id.picture_line).setVisibility(View.GONE);
                    picture.findViewById(R.id.picture).setVisibility(View.GONE);

                }

                // Whenever there is no picture, the empty picture line is hidden as well.
                pictureLineEmpty.findViewById(R.id.picture_line_empty).setVisibility(View.GONE);


            }



            return row;

        }
    }
}
