/*
 * Configures a support-library ActionBar to show one of many custom bar layouts, attaching the
 * click listeners, texts and images the caller supplies. Nearly every method runs the same
 * sequence: turn off the default home, title and logo, turn on the custom view, drop elevation on
 * API 21+, inflate a layout as the custom view, zero the hosting Toolbar's content insets, then
 * find child views by id and configure them. Nothing is stored between calls, so each call
 * replaces the bar's previous custom view and the last call wins. Each method returns the same
 * ActionBar it received, so calls can be chained.
 */
package com.neusoft.gopayyt.function.actionbar;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopayyt.R;

/**
 * Holds no fields; all methods are static and work only on the ActionBar passed in and the views
 * inflated into it. Every method needs the chosen layout to contain views with exactly the ids and
 * types it casts to, or a ClassCastException or NullPointerException follows.
 */
public class SiActionBar {

    /**
     * 首页actionbar
     *
     * @param actionBar
     * @param search    搜索点击事件
     * @param person    个人点击事件
     * @return
     */
    public static ActionBar getMainActionBar(ActionBar actionBar, View.OnClickListener search, View.OnClickListener person) {
        // Custom display must be on for the view set later by setCustomView to show; the next
        // three calls hide the default home icon, title and logo so only the custom layout is
        // drawn.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        // Elevation 0 removes the shadow under the bar; on devices below API 21 the call is
        // skipped and the bar keeps its default look.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        // Inflates the layout and makes its root the custom view, discarding any previous one, so
        // getCustomView() below returns this layout's root. The next line casts that root's parent
        // to Toolbar, so the bar must be Toolbar-backed; zeroing the absolute insets lets the
        // layout reach both edges instead of starting after the default start inset.
        actionBar.setCustomView(R.layout.actionbar_main);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        // findViewById returns null when the layout lacks the id, and the setOnClickListener below
        // would then throw. Passing a null listener is allowed; the button then does nothing when
        // tapped.
        ImageButton buttonSearch = (ImageButton) actionBar.getCustomView().findViewById(R.id.buttonSearch);
        ImageButton buttonPerson = (ImageButton) actionBar.getCustomView().findViewById(R.id.buttonPerson);
        buttonSearch.setOnClickListener(search);
        buttonPerson.setOnClickListener(person);
        // Returns the same instance it configured, not a copy.
        return actionBar;
    }

    /**
     * 首页上的搜索和位置控件
     *
     * @param actionBar
     * @param search
     * @param location
     * @param more
     * @return
     */
    public static ActionBar getHomeSearchActionBar(ActionBar actionBar, View.OnClickListener search,
                                                   View.OnClickListener location, View.OnClickListener more) {
        // Three-listener form: location and search go on text views, more on an image; compare the
        // two-listener overload of the same name further down, which Java picks by argument count.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_home_search);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        TextView textViewLocation = (TextView) actionBar.getCustomView().findViewById(R.id.textViewLocation);
        textViewLocation.setOnClickListener(location);
        TextView textViewSearch = (TextView) actionBar.getCustomView().findViewById(R.id.textViewSearch);
        textViewSearch.setOnClickListener(search);
        ImageView imageViewMore = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewMore);
        imageViewMore.setOnClickListener(more);
        return actionBar;
    }

    /**
     * Same wiring as the three-listener getHomeSearchActionBar except for its own layout and that
     * the third listener goes on the scan image instead of a more image.
     */
    public static ActionBar getHomeSearchScanActionBar(ActionBar actionBar, View.OnClickListener search,
                                                       View.OnClickListener location, View.OnClickListener scan) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_home_search_scan);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        TextView textViewLocation = (TextView) actionBar.getCustomView().findViewById(R.id.textViewLocation);
        textViewLocation.setOnClickListener(location);
        TextView textViewSearch = (TextView) actionBar.getCustomView().findViewById(R.id.textViewSearch);
        textViewSearch.setOnClickListener(search);
        ImageView imageViewSearchScan = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearchScan);
        imageViewSearchScan.setOnClickListener(scan);
        return actionBar;
    }

    /**
     * Parameter order is search, back, more, while the views are wired back, search, more; callers
     * must pass the search handler first.
     */
    public static ActionBar getBackSearchMoreActionBar(ActionBar actionBar, View.OnClickListener search,
                                                       View.OnClickListener back, View.OnClickListener more) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_back_search);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        TextView textViewSearch = (TextView) actionBar.getCustomView().findViewById(R.id.textViewSearch);
        textViewSearch.setOnClickListener(search);
        ImageView imageViewMore = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewMore);
        imageViewMore.setOnClickListener(more);
        return actionBar;
    }

    /**
     * 搜索框actionbar
     *
     * @param actionBar
     * @param back
     * @param right
     * @return
     */
    public static ActionBar getDrugSearchActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener right) {
        // Builds an editable search bar whose clear icon tracks the text: it is shown while the
        // field has text and a click on it empties the field. The right icon runs the caller's
        // listener, which receives only the clicked view, so the query must be read from the field
        // through getCustomView().
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        // Each call inflates a fresh copy of this layout, so watchers and listeners from a
        // previous call are not carried over.
        actionBar.setCustomView(R.layout.actionbar_drug_search);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        // Declared final so the anonymous TextWatcher and click listener below can capture it.
        final ImageView imageViewSearchClear = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearchClear);
        ImageView imageViewSearchRight = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearchRight);
        // Cast to EditText, so the view with this id may be an AutoCompleteTextView or any other
        // EditText subclass; it is final for capture by the clear listener.
        final EditText autoCompleteTextViewSearch = (EditText) actionBar.getCustomView().findViewById(R.id.autoCompleteTextViewSearch);
        autoCompleteTextViewSearch.addTextChangedListener(new TextWatcher() {
            // TextWatcher requires all three callbacks; only afterTextChanged below does any work,
            // so the first two stay empty.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including programmatic ones. Before the first edit the clear
            // icon keeps whatever visibility the layout gives it.
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text gives GONE, which also frees the icon's space; any other text gives
                // VISIBLE. Typing "a" shows the icon, and deleting back to "" hides it again.
                if (s.toString().isEmpty()) {
                    imageViewSearchClear.setVisibility(View.GONE);
                } else {
                    imageViewSearchClear.setVisibility(View.VISIBLE);
                }
            }
        });
        // Setting the text to "" fires afterTextChanged above with an empty value, so the clear
        // icon hides itself right after use.
        imageViewSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextViewSearch.setText("");
            }
        });
        // Only the right icon gets the caller's listener; the clear icon keeps the internal
        // handler set above.
        imageViewSearchRight.setOnClickListener(right);
        return actionBar;
    }

    /**
     * Two-listener overload of getHomeSearchActionBar with different behaviour from the
     * three-listener one: it inflates an editable search layout with the same clear-icon logic as
     * getDrugSearchActionBar. The call form decides which one runs; three listeners select the
     * other version.
     */
    public static ActionBar getHomeSearchActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener right) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_search);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        final ImageView imageViewSearchClear = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearchClear);
        ImageView imageViewSearchRight = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearchRight);
        // Stricter cast than the EditText in getDrugSearchActionBar: this layout's view must be an
        // AutoCompleteTextView or a subclass.
        final AutoCompleteTextView autoCompleteTextViewSearch = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.autoCompleteTextViewSearch);
        autoCompleteTextViewSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as before: empty text hides the clear icon with GONE, and any other
                // text shows it.
                if (s.toString().isEmpty()) {
                    imageViewSearchClear.setVisibility(View.GONE);
                } else {
                    imageViewSearchClear.setVisibility(View.VISIBLE);
                }
            }
        });
        // Clearing to "" triggers the watcher, which hides this icon.
        imageViewSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTextViewSearch.setText("");
            }
        });
        // The right icon receives the caller's listener, which has to read the query from the
        // field itself.
        imageViewSearchRight.setOnClickListener(right);
        return actionBar;
    }

    /**
     * The search entry here is a plain TextView with a click listener, not an editable field, so
     * the handler decides what happens next.
     */
    public static ActionBar getInStoreSearchActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener search) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_drugsort_search);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        TextView textViewSearch = (TextView) actionBar.getCustomView().findViewById(R.id.textViewSearch);
        textViewSearch.setOnClickListener(search);
        return actionBar;
    }

    /**
     * Same search listener on both the left and the right search icons, so tapping either one runs
     * the same handler.
     */
    public static ActionBar getStoreSearchActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener search) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_store_search);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        // The left icon and the right icon below share the search listener.
        ImageView imageViewSearchLeft = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearchLeft);
        imageViewSearchLeft.setOnClickListener(search);
        ImageView imageViewSearchRight = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearchRight);
        imageViewSearchRight.setOnClickListener(search);
        return actionBar;
    }

    /**
     * 右侧按键actionbar
     *
     * @param actionBar
     * @param right
     * @param back
     * @return
     */
    public static ActionBar getCartEditActionBar(ActionBar actionBar, View.OnClickListener right, View.OnClickListener back, String button, String title) {
        // The right button gets both the click listener and the caller's text, and the title is
        // set from the title string. The parameter order is right listener, back listener, button
        // text, then title.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_and_buttonright);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        Button buttonRight = (Button) actionBar.getCustomView().findViewById(R.id.buttonRight);
        buttonRight.setOnClickListener(right);
        // The label comes from the caller, so one layout can serve different actions.
        buttonRight.setText(button);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        return actionBar;
    }

    /**
     * 居中标题和右侧button
     *
     * @param actionBar
     * @param buttonRight
     * @param titleText
     * @return
     */
    public static ActionBar getTitleNextButtonBar(ActionBar actionBar, String buttonRight, String titleText) {
        // Sets texts only: no listener is attached to the right button and the layout has no back
        // control wired here. Callers needing a click must find buttonRight through
        // getCustomView() themselves.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_and_buttonnext);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        // Named buttonR to avoid clashing with the String parameter buttonRight.
        Button buttonR = (Button) actionBar.getCustomView().findViewById(R.id.buttonRight);
        buttonR.setText(buttonRight);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(titleText);
        return actionBar;
    }

    /**
     * 标题居中和右侧按键
     *
     * @param actionBar
     * @param back
     * @param button
     * @param buttonRight
     * @param titleText
     * @return
     */
    public static ActionBar getOrderSpinnerActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener button,
                                                     String buttonRight, String titleText) {
        // Back image, right button with the caller's text and listener, and a centered title, all
        // from one layout.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_back_buttonspinner);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        // The button listener is set before its text; the order does not matter because the two
        // are independent.
        Button buttonR = (Button) actionBar.getCustomView().findViewById(R.id.buttonRight);
        buttonR.setOnClickListener(button);
        buttonR.setText(buttonRight);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(titleText);
        return actionBar;
    }

    /**
     * Unlike the other methods, the elevation step runs after the views are configured, and it
     * also zeroes the right button's elevation, so on API 21+ neither the bar nor the button casts
     * a shadow.
     */
    public static ActionBar getTitleBackButtonActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener button,
                                                        String buttonRight, String titleText) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_title_back_button);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        Button buttonR = (Button) actionBar.getCustomView().findViewById(R.id.buttonRight);
        buttonR.setOnClickListener(button);
        buttonR.setText(buttonRight);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(titleText);

        // Looks up buttonRight again instead of reusing buttonR; both refer to the same view in
        // this layout.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
            ((Button) actionBar.getCustomView().findViewById(R.id.buttonRight)).setElevation(0);
        }
        return actionBar;
    }

    /**
     * The back and add images each get their own listener; the title text comes from the caller.
     */
    public static ActionBar getTitleBackAddActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener add,
                                                     String titleText) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_back_add);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        ImageView imageViewAdd = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewAdd);
        imageViewAdd.setOnClickListener(add);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(titleText);
        return actionBar;
    }

    /**
     * Uses the same layout as getTitleBackImgbtnActionBar but hides the back image. img must be a
     * drawable resource id for setImageResource. The local named imageViewAdd holds the view with
     * id imageViewBtn.
     */
    public static ActionBar getTitleImgbtnActionBar(ActionBar actionBar, View.OnClickListener imgbtn, String title, int img) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_imgbtn);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        // GONE instead of INVISIBLE, so the back image takes no space in the layout.
        imageViewBack.setVisibility(View.GONE);
        ImageView imageViewAdd = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBtn);
        imageViewAdd.setImageResource(img);
        imageViewAdd.setOnClickListener(imgbtn);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        return actionBar;
    }

    /**
     * Shares actionbar_title_imgbtn with getTitleImgbtnActionBar. Because setCustomView inflates a
     * new copy, a back image hidden by that method is visible again here and gets the back
     * listener.
     */
    public static ActionBar getTitleBackImgbtnActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener imgbtn, String title, int img) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_imgbtn);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        // The view with id imageViewBtn gets the caller's icon from the img resource id and the
        // imgbtn listener.
        ImageView imageViewAdd = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBtn);
        imageViewAdd.setImageResource(img);
        imageViewAdd.setOnClickListener(imgbtn);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        return actionBar;
    }

    /**
     * Same shape as getTitleBackImgbtnActionBar, but uses its own layout and puts a close image in
     * place of the back image.
     */
    public static ActionBar getTitleCloseImgbtnActionBar(ActionBar actionBar, View.OnClickListener close, View.OnClickListener imgbtn, String title, int img) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_imgbtn_close);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        ImageView imageViewClose = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(close);
        ImageView imageViewRight = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBtn);
        imageViewRight.setImageResource(img);
        imageViewRight.setOnClickListener(imgbtn);
        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        return actionBar;
    }

    /**
     * 公共title
     *
     * @param actionBar
     * @param titleText
     * @return
     */
    public static ActionBar getTitleActionBar(ActionBar actionBar, String titleText) {
        // Title-only bar: no listeners are attached, so nothing in this layout responds to taps
        // unless the layout defines it.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_only);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textView.setText(titleText);
        return actionBar;
    }

    /**
     * 左侧返回按键和标题actionbar
     *
     * @param actionBar
     * @param back
     * @param titleText
     * @return
     */
    @SuppressLint("NewApi")
    public static ActionBar getTitleAndBackActionBar(ActionBar actionBar, View.OnClickListener back, String titleText) {
        // The lint suppression covers API-level warnings for this method; the only call limited to
        // API 21 is behind the SDK_INT check.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_and_back);
        // Kept in a local but works the same as the inline cast in other methods: the custom
        // view's parent must be a Toolbar.
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textView.setText(titleText);
        return actionBar;
    }

    /**
     * 左侧关闭按键和标题actionbar
     *
     * @param actionBar
     * @param back
     * @param titleText
     * @return
     */
    @SuppressLint("NewApi")
    public static ActionBar getTitleAndCloseActionBar(ActionBar actionBar, View.OnClickListener back, String titleText) {
        // The parameter is named back but is wired to the view with id imageViewClose; the layout
        // has no back image.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_and_close);
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        // The local is named imageViewBack but holds the close image.
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewClose);
        imageViewBack.setOnClickListener(back);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textView.setText(titleText);
        return actionBar;
    }

    /**
     * 左侧返回关闭按键和标题actionbar
     *
     * @param actionBar
     * @param back
     * @param titleText
     * @return
     */
    @SuppressLint("NewApi")
    public static ActionBar getTitleBackCloseActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener close, String titleText) {
        // Back and close get separate listeners, so a caller can, for example, step back one page
        // or dismiss the whole flow.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        // Each call inflates this layout again, so listeners from any earlier bar on the same
        // ActionBar are dropped along with the old view.
        actionBar.setCustomView(R.layout.actionbar_title_back_close);
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        ImageView imageViewClose = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(close);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textView.setText(titleText);
        return actionBar;
    }

    /**
     * 左侧back logo和左侧图片
     *
     * @param actionBar
     * @param back
     * @param logo
     * @return
     */
    @SuppressLint("NewApi")
    public static ActionBar getLogoAndBackActionBar(ActionBar actionBar, View.OnClickListener back, Drawable logo) {
        // An image replaces the title text: the caller's Drawable goes into imageViewTitle, and
        // only the back image gets a listener.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_logo_and_back);
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ImageView imageBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageBack.setOnClickListener(back);
        ImageView imageTitle = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewTitle);
        // A null Drawable leaves the title image empty.
        imageTitle.setImageDrawable(logo);
        return actionBar;
    }

    /**
     * 标题、返回又更多
     *
     * @param actionBar
     * @param back
     * @param more
     * @param titleText
     * @param hideMore
     * @return
     */
    public static ActionBar getTitleAndBackMoreActionBar(ActionBar actionBar, View.OnClickListener back, View.OnClickListener more,
                                                         String titleText, boolean hideMore) {
        // Back and more images plus a title; hideMore decides only whether the more image is
        // shown.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            actionBar.setElevation(0);
        }
        actionBar.setCustomView(R.layout.actionbar_title_back_more);
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ImageView imageViewBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(back);
        ImageView imageViewMore = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewMore);
        // The listener is attached even when hideMore is true; hiding happens afterwards.
        imageViewMore.setOnClickListener(more);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.textViewTitle);
        textView.setText(titleText);
        // INVISIBLE keeps the image's space, so the title stays where it would be with the image
        // shown. When hideMore is false the image keeps the layout's own visibility.
        if (hideMore) {
            imageViewMore.setVisibility(View.INVISIBLE);
        }
        return actionBar;
    }
}
