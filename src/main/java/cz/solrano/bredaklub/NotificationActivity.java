package cz.solrano.bredaklub;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {
    /**
     * This overload runs only for activities with persistableMode persistAcrossReboots; other
     * launches call onCreate(Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.activity_notification);
    }
}
