// Stand-in for br.liveo's OnItemClickListener (navigationdrawer-material): told which drawer item was chosen.
package br.liveo.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
