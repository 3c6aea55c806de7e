// Stand-in for br.liveo's NavigationLiveo (navigationdrawer-material): a base activity with a toolbar, a drawer list and a content frame R.id.container.
package br.liveo.navigationliveo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.liveo.Model.HelpLiveo;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.interfaces.OnPrepareOptionsMenuLiveo;

import java.util.ArrayList;
import java.util.List;

public abstract class NavigationLiveo extends AppCompatActivity {

    private static final String CURRENT_POSITION = "liveo_current_position";

    protected ImageView userPhoto;
    protected TextView userName;
    protected TextView userEmail;
    protected ImageView userBackground;

    private DrawerLayout drawer;
    private ListView list;
    private Toolbar toolbar;
    private Bundle savedState;
    private int currentPosition;
    private OnPrepareOptionsMenuLiveo onPrepareOptionsMenu;

    /** Fills the header and the items, then calls with(..)...build(). */
    public abstract void onInt(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_liveo);
        toolbar = (Toolbar) findViewById(R.id.liveo_toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.liveo_drawer);
        list = (ListView) findViewById(R.id.liveo_list);

        View header = getLayoutInflater().inflate(R.layout.navigation_liveo_header, list, false);
        list.addHeaderView(header, null, false);
        userPhoto = (ImageView) header.findViewById(R.id.liveo_user_photo);
        userName = (TextView) header.findViewById(R.id.liveo_user_name);
        userEmail = (TextView) header.findViewById(R.id.liveo_user_email);
        userBackground = (ImageView) header.findViewById(R.id.liveo_user_background);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.liveo_drawer_open, R.string.liveo_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        savedState = savedInstanceState;
        onInt(savedInstanceState);
    }

    public Builder with(OnItemClickListener listener) {
        return new Builder(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setElevationToolBar(float elevation) {
        ViewCompat.setElevation(toolbar, elevation);
    }

    public void closeDrawer() {
        drawer.closeDrawer(list);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (onPrepareOptionsMenu != null) {
            onPrepareOptionsMenu.onPrepareOptionsMenu(menu, currentPosition, drawer.isDrawerOpen(list));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_POSITION, currentPosition);
    }

    /** Collects the drawer's items and colours; build() shows them. */
    public class Builder {
        private final OnItemClickListener listener;
        private final List<HelpLiveo.Item> items = new ArrayList<>();
        private int startingPosition;
        private int selectorCheck = Color.TRANSPARENT;
        private int colorItemDefault = Color.BLACK;
        private int colorItemSelected = Color.BLACK;
        private int backgroundList = Color.WHITE;
        private int colorLineSeparator = Color.LTGRAY;
        private View.OnClickListener onClickUser;

        Builder(OnItemClickListener listener) {
            this.listener = listener;
        }

        public Builder startingPosition(int position) {
            startingPosition = position;
            return this;
        }

        public Builder addAllHelpItem(List<HelpLiveo.Item> help) {
            items.addAll(help);
            return this;
        }

        public Builder selectorCheck(int colorRes) {
            selectorCheck = color(colorRes);
            return this;
        }

        public Builder colorItemDefault(int colorRes) {
            colorItemDefault = color(colorRes);
            return this;
        }

        public Builder colorItemSelected(int colorRes) {
            colorItemSelected = color(colorRes);
            return this;
        }

        public Builder backgroundList(int colorRes) {
            backgroundList = color(colorRes);
            return this;
        }

        public Builder colorLineSeparator(int colorRes) {
            colorLineSeparator = color(colorRes);
            return this;
        }

        /** This drawer has no sub headers, so the colour is not used. */
        public Builder colorNameSubHeader(int colorRes) {
            return this;
        }

        /** This drawer has no footer. */
        public Builder removeFooter() {
            return this;
        }

        public Builder setOnClickUser(View.OnClickListener listener) {
            onClickUser = listener;
            return this;
        }

        public Builder setOnPrepareOptionsMenu(OnPrepareOptionsMenuLiveo listener) {
            onPrepareOptionsMenu = listener;
            return this;
        }

        public void build() {
            userPhoto.setOnClickListener(onClickUser);
            list.setBackgroundColor(backgroundList);
            list.setDivider(new ColorDrawable(colorLineSeparator));
            list.setDividerHeight(1);
            final ArrayAdapter<HelpLiveo.Item> adapter = new ArrayAdapter<HelpLiveo.Item>(NavigationLiveo.this, 0, items) {
                @Override
                public View getView(int position, View row, ViewGroup parent) {
                    if (row == null) {
                        row = getLayoutInflater().inflate(R.layout.navigation_liveo_item, parent, false);
                    }
                    HelpLiveo.Item item = items.get(position);
                    boolean selected = position == currentPosition;
                    int textColor = selected ? colorItemSelected : colorItemDefault;
                    row.setBackgroundColor(selected ? selectorCheck : Color.TRANSPARENT);
                    ((ImageView) row.findViewById(R.id.liveo_item_icon)).setImageResource(item.icon);
                    TextView name = (TextView) row.findViewById(R.id.liveo_item_name);
                    name.setText(item.name);
                    name.setTextColor(textColor);
                    TextView counter = (TextView) row.findViewById(R.id.liveo_item_counter);
                    counter.setText(String.valueOf(item.counter));
                    counter.setTextColor(textColor);
                    counter.setVisibility(item.counter > 0 ? View.VISIBLE : View.GONE);
                    return row;
                }
            };
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    select(position - list.getHeaderViewsCount(), adapter);
                    closeDrawer();
                    listener.onItemClick(currentPosition);
                }
            });
            // A recreated activity keeps the fragments it had, so the item is only marked again.
            if (savedState != null) {
                select(savedState.getInt(CURRENT_POSITION, startingPosition), adapter);
            } else {
                select(startingPosition, adapter);
                listener.onItemClick(startingPosition);
            }
        }

        private void select(int position, ArrayAdapter<HelpLiveo.Item> adapter) {
            currentPosition = position;
            adapter.notifyDataSetChanged();
            setTitle(items.get(position).name);
        }

        private int color(int colorRes) {
            return ContextCompat.getColor(NavigationLiveo.this, colorRes);
        }
    }
}
