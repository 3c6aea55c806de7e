// Stand-in for br.liveo's HelpLiveo (navigationdrawer-material): the list of drawer items (name, icon, counter).
package br.liveo.Model;

import java.util.ArrayList;
import java.util.List;

public class HelpLiveo {

    private final List<Item> help = new ArrayList<>();

    public void add(String name, int icon) {
        add(name, icon, 0);
    }

    public void add(String name, int icon, int counter) {
        help.add(new Item(name, icon, counter));
    }

    public List<Item> getHelp() {
        return help;
    }

    /** One drawer row; a counter of 0 is not shown. */
    public static class Item {
        public final String name;
        public final int icon;
        public final int counter;

        Item(String name, int icon, int counter) {
            this.name = name;
            this.icon = icon;
            this.counter = counter;
        }
    }
}
