/*
 * Shows the activity_notification layout; the activity reads no intent extras and does nothing
 * else.
 */
package cz.solrano.bredaklub;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }
}
