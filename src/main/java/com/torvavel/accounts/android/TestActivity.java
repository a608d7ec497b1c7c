/*
 * Test screen whose three buttons (payable, neutral, receivable) act as a single-choice group
 * through their selected state. Neutral starts selected, and each tap selects the tapped button
 * and clears the other two.
 */
package com.torvavel.accounts.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        findViewById(R.id.btnPayable).setOnClickListener(this);
        findViewById(R.id.btnNeutral).setOnClickListener(this);
        findViewById(R.id.btnRecievable).setOnClickListener(this);

        findViewById(R.id.btnPayable).setSelected(false);
        findViewById(R.id.btnRecievable).setSelected(false);
        findViewById(R.id.btnNeutral).setSelected(true);
    }

    @Override
    public void onClick(View view) {
        // Each case sets all three buttons, so exactly one stays selected whatever state came
        // before.
        switch (view.getId()) {
            case R.id.btnPayable:
                findViewById(R.id.btnNeutral).setSelected(false);
                findViewById(R.id.btnPayable).setSelected(true);
                findViewById(R.id.btnRecievable).setSelected(false);
                break;
            case R.id.btnNeutral:
                findViewById(R.id.btnNeutral).setSelected(true);
                findViewById(R.id.btnPayable).setSelected(false);
                findViewById(R.id.btnRecievable).setSelected(false);
                break;
            case R.id.btnRecievable:
                findViewById(R.id.btnNeutral).setSelected(false);
                findViewById(R.id.btnPayable).setSelected(false);
                findViewById(R.id.btnRecievable).setSelected(true);
                break;
        }

    }
}
