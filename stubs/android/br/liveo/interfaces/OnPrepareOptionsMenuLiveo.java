// Stand-in for br.liveo's OnPrepareOptionsMenuLiveo (navigationdrawer-material): the menu is being prepared at a drawer position.
package br.liveo.interfaces;

import android.view.Menu;

public interface OnPrepareOptionsMenuLiveo {
    void onPrepareOptionsMenu(Menu menu, int position, boolean visible);
}
