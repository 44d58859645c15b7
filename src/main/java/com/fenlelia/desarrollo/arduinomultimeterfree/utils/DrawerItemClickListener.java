/*
 * Reacts to taps on the drawer list by the tapped row's position, not by its text, so the index
 * constants must match the row order the adapter builds. Most positions open a link with a view
 * intent, some call back into MainActivity, and one opens the store page to rate the app. Title
 * positions and the auto-connection row have no action of their own. Whatever the position, the
 * row is then marked checked and the drawer is closed.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private MainActivity mainActivity;

    /**
     * Each constant is a row index in the drawer list. Positions 0, 2 and 5 are titles, so they
     * have no constant and only reach the check-and-close step.
     */
    private final int GANAR_PUNTOS = 1;
    private final int SET_BLUETOOTH_MODUL = 3;
    private final int AUTOCONEXION = 4;
    private final int DOWNLOAD_SKETCH = 6;
    private final int DOWNLOAD_SCHEMATIC = 7;
    private final int WATCH_VIDEO =8;
    private final int HOW_TO_MAKE = 9;
    private final int RATE_APP = 10;
    private final int WEBSITE = 11;

    private SharedPreferences pref;


    public DrawerItemClickListener(DrawerLayout drawerLayout, ListView drawerList, MainActivity mainActivity) {
        mDrawerLayout = drawerLayout;
        mDrawerList = drawerList;
        this.mainActivity = mainActivity;
        pref = mainActivity.getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the row position is used; the row id l is ignored.
        selectItem(i);
    }

    private void selectItem(int item) {

        switch (item){

            case DOWNLOAD_SCHEMATIC: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mainActivity.getString(R.string.link)));

                // The chooser lets the user pick which app opens the link.
                Intent chooser = Intent.createChooser(intent, mainActivity.getString(R.string.open_with));

                // The chooser starts only if some app can handle the plain view intent; otherwise
                // nothing opens, but the drawer still closes below.
                if (intent.resolveActivity(mainActivity.getPackageManager())!= null)
                    mainActivity.startActivity(chooser);


                break;
            }

            case DOWNLOAD_SKETCH: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mainActivity.getString(R.string.link2)));

                Intent chooser = Intent.createChooser(intent, mainActivity.getString(R.string.open_with));

                if (intent.resolveActivity(mainActivity.getPackageManager())!= null)
                    mainActivity.startActivity(chooser);

                break;
            }

            case SET_BLUETOOTH_MODUL: {
                // Showing the module menu is left to MainActivity.
                mainActivity.showMenuFromDrawer();
                break;
            }

            case GANAR_PUNTOS: {
                mainActivity.WatchVideoAds();
                break;
            }



            case HOW_TO_MAKE:{
                // The link comes from a string resource, so it can change without code changes.
                Uri uri = Uri.parse(mainActivity.getResources().getString(R.string.how_to_use_video_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mainActivity.startActivity(intent);
                break;
            }

            case RATE_APP:{
                rateThisApp();
                break;
            }

            case WATCH_VIDEO:{
                // Unlike the other links, this video address is written into the code.
                Uri uri = Uri.parse("https://youtu.be/xogMNQexftU");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mainActivity.startActivity(intent);
                break;
            }


            case WEBSITE:{
                Uri uri = Uri.parse(mainActivity.getResources().getString(R.string.my_web_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mainActivity.startActivity(intent);
                break;
            }


            // The checkbox row does nothing here; the tap still marks the row checked and closes
            // the drawer.
            case AUTOCONEXION:{
                break;
            }
        }

        // This runs for every position, after any activity has been started.
        mDrawerList.setItemChecked(item, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private void rateThisApp(){
        // The store app's market scheme is tried first, built from this app's package name.
        Uri uri = Uri.parse("market://details?id=" + mainActivity.getPackageName());
        Intent rateItApp = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back history once the user leaves it.
        rateItApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mainActivity.startActivity(rateItApp);
        } catch (ActivityNotFoundException e) {
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mainActivity.getPackageName())));
        }
    }
}
