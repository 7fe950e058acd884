/*
 * Signs in a type 2 account on the Home tab (tab 0), waits for the model_express_layout tile and
 * taps it to open VehicleActivity. A tap on the phone view there is expected to start an
 * ACTION_CALL intent whose data is "tel:" followed by the number the view shows.
 */
package com.tellania.activity.biz;

import static com.tellania.activity.biz.BizSteps.signedInOnTab;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.setting.VehicleActivity;
import com.tellania.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Home tab's "model express" tile and its service line. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    @Test
    public void theTileOpensTheServiceLineAndATapCallsTheNumberShown() {
        Screens.server();
        StandInServer.store().seedUser("13800000006", "secret", 2, "Lens");
        View home = signedInOnTab("13800000006", "secret", 0);
        // The tile may not be in the returned view yet, so it is polled for before the tap.
        Screens.waitUntil("the home tiles", () -> home.findViewById(R.id.model_express_layout) != null);
        home.findViewById(R.id.model_express_layout).performClick();
        VehicleActivity screen = Screens.openNext();

        TextView phone = (TextView) screen.findViewById(R.id.phone);
        phone.performClick();
        Intent call = Screens.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Compared with the view's own text, so the test fixes no number and follows whatever the
        // screen shows.
        assertEquals("tel:" + phone.getText(), call.getData().toString());
    }
}
