/*
 * A launcher screen with a single button that opens CategoryActivity. onCreate inflates the
 * layout, initViews registers the activity itself as the click listener, and onClick sends the
 * button's id to openCategoryScreen.
 */
package com.android.gallery.StoryMaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.threestar.gallery.R;

public class SMainActivity extends AppCompatActivity implements View.OnClickListener {

    Button storyMakerButton;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smain);
        initViews();
    }

    private void initViews(){
        try{
            // context keeps a reference to the activity so openCategoryScreen can build its Intent
            // later.
            context = this;
            storyMakerButton = findViewById(R.id.mBtnStoryMaker);
            storyMakerButton.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openCategoryScreen(){
        try{
            startActivity(new Intent(context, CategoryActivity.class));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the story maker button is handled here; a click from any other view that uses this
        // listener is ignored.
        if(v.getId() == R.id.mBtnStoryMaker){
            openCategoryScreen();
        }
    }
}
