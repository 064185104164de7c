package cz.solrano.bredaklub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.solrano.bredaklub.models.LoginDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void newUserSeesTheLoginPanel() {
        MainActivity activity = ClubApp.start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.registration_form_step_1).getVisibility());
    }
}
