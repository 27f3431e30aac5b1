/*
 * Shows the magazine screen through a KioMagazineController built on the layout root, and forwards
 * each update and updateUI call to the controller before the base class runs its own.
 */
package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.os.Handler;

import de.elvevio.android.kickitout.ui.KioMagazineController;

public class KioMagazineActivity extends BaseKickitoutActivity {

    private Handler handler = new Handler();
    private KioMagazineController magazineController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);

        magazineController = new KioMagazineController(this, root, 1);
    }

    @Override
    protected void update() {
        magazineController.update();
        super.update();
    }

    @Override
    protected void updateUI() {
        magazineController.updateUI();
        super.updateUI();
    }


}
