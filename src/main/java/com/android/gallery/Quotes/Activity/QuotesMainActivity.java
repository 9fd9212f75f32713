/*
 * Loads the templates once in onCreate from the bundled asset and lists them, each row showing the
 * quote text in its colour over its background image or colour. A tap stores the template in the
 * static selectedQuote and opens ShareQuoteActivity, so the template reaches that screen through
 * this field, set before the screen starts. If the asset cannot be read or parsed, quotes stays
 * null and the list is empty.
 */
package com.android.gallery.Quotes.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.Quotes.Model.Quote;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.threestar.gallery.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * The quote templates of assets/quotes/quotes.json; a tap makes the template the selected quote
 * and opens ShareQuoteActivity on it.
 */
public class QuotesMainActivity extends AppCompatActivity {

    /**
     * Static so the next screen can read it; it holds the last template tapped and stays set after
     * this screen closes.
     */
    public static Quote selectedQuote;
    private List<Quote> quotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_main);
        // try-with-resources closes the asset stream; reading as UTF-8 keeps quote text outside
        // ASCII intact.
        try (Reader reader = new InputStreamReader(getAssets().open("quotes/quotes.json"), "UTF-8")) {
            // Arrays.asList wraps the parsed array in a fixed-size list backed by it.
            quotes = Arrays.asList(new Gson().fromJson(reader, Quote[].class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.mImgback).setOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.mRvQuotes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new QuotesAdapter());
    }

    private class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            ImageView background;
            TextView text;

            Holder(View itemView) {
                super(itemView);
                background = itemView.findViewById(R.id.mImgQuoteBg);
                text = itemView.findViewById(R.id.mTxtQuote);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quote, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Quote quote = quotes.get(position);
            holder.text.setText(quote.getTextStyle().getText());
            // Color.parseColor accepts strings such as "#RRGGBB" and throws on any other form, so
            // each template's text colour has to be one of them.
            holder.text.setTextColor(Color.parseColor(quote.getTextStyle().getTextColor().getColor()));
            // A background image takes precedence; with an image present the background colour is
            // not applied.
            if (quote.getBackground().getImage() != null) {
                Glide.with(QuotesMainActivity.this).load(quote.getBackground().getImage()).into(holder.background);
            } else {
                holder.background.setBackgroundColor(Color.parseColor(quote.getBackground().getColor()));
            }
            holder.itemView.setOnClickListener(v -> {
                // The quote bound to this row is captured in the listener, so a tap stores that
                // row's template.
                selectedQuote = quote;
                startActivity(new Intent(QuotesMainActivity.this, ShareQuoteActivity.class));
            });
        }

        @Override
        public int getItemCount() {
            // The null check covers a failed asset read, giving an empty list rather than a crash.
            return quotes == null ? 0 : quotes.size();
        }
    }
}
