/*
 * Two-tab selector built from nested LinearLayouts, with the tabs either stacked
 * (setupVerticalTabs) or side by side (setupHorizontalTabs). Each setup adds two child layouts,
 * each wrapping one TextView. A click on a label recolours both tabs through updateSelection and
 * then forwards to the listener stored by setListener for that index. Sizes are given in dp and
 * converted to pixels once in init using BillingContext's density. Listeners for both indices must
 * be set before a tab is clicked or selectTab is called.
 */
package cn.cmgame.billing.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cmgame.sdk.util.BillingContext;

public class TabView extends LinearLayout
{
    private Context mContext;

    private static final int TEXT_SIZE_SP = 16;

    private static final int SEPARATOR_WIDTH = 5;

    private static final int SELECTED_BG_COLOR = Color.parseColor("#E5E5E5");

    private static final int UNSELECTED_BG_COLOR = Color.parseColor("#CCCCCC");

    private static final int SELECTED_TEXT_COLOR = Color.parseColor("#000000");

    private static final int UNSELECTED_TEXT_COLOR = Color.parseColor("#4996C8");

    /**
     * Slots 0 and 1 match the first and second tab; entries stay null until setListener fills
     * them, and the click handlers call them without a null check.
     */
    private OnClickListener[] listeners = new OnClickListener[2];

    private int margin = 10; // 外边距(dp)

    private int tabWidth = 60; // 纵向时标签的宽度(dp)

    private int paddingLeft = 16; // dp

    public TabView(Context context)
    {
        super(context);
        this.mContext = context;
        init();
    }

    public TabView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.mContext = context;
        init();
    }

    /**
     * 计算各尺寸的像素值，初始化默认属性
     */
    private void init()
    {
        float density = BillingContext.getDensity();
        // The three dp values are multiplied by density in place; the compound assignment
        // truncates to int, so 10 dp at density 1.33 becomes 13 px.
        margin *= density;
        tabWidth *= density;
        paddingLeft *= density;
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置纵向的标签
     * 
     * @param titles
     *            标签的标题索引
     */
    public void setupVerticalTabs(int[] titles)
    {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Width is forced to tabWidth pixels, overriding the WRAP_CONTENT passed just above; the
        // left margin is one pixel smaller than the right and bottom ones.
        layoutParams.width = tabWidth;
        layoutParams.setMargins(margin - 1, 0, margin, margin);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabLayout1 = new LinearLayout(mContext);
        LayoutParams tabParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Both tabs share tabParams with weight 1, so they split the height equally; because the
        // same object is reused for the second tab, changing it later affects both.
        tabParams.weight = 1.0f;
        tabLayout1.setPadding(paddingLeft, 0, 0, 0);
        tabLayout1.setLayoutParams(tabParams);
        tabLayout1.setGravity(Gravity.CENTER);
        // The first tab starts out selected by background only; text colours switch to the
        // selected/unselected pair once updateSelection runs.
        tabLayout1.setBackgroundColor(SELECTED_BG_COLOR);
        tabLayout1.addView(createTabView(titles[0], new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateSelection(0);
                // Passes null as the view, so listeners must not rely on their argument; a missing
                // listener for this index throws NullPointerException here.
                listeners[0].onClick(null);
            }
        }));

        LinearLayout tabLayout2 = new LinearLayout(mContext);
        tabLayout2.setPadding(paddingLeft, 0, 0, 0);
        tabLayout2.setLayoutParams(tabParams);
        tabLayout2.setGravity(Gravity.CENTER);
        tabLayout2.setBackgroundColor(UNSELECTED_BG_COLOR);
        tabLayout2.addView(createTabView(titles[1], new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateSelection(1);
                listeners[1].onClick(null);
            }
        }));

        addView(tabLayout1);
        addView(tabLayout2);
    }

    /**
     * title is a string resource id passed to setText(int). The click listener sits on the
     * TextView, so only the label itself reacts to taps, not the padded tab around it.
     */
    private TextView createTabView(int title, OnClickListener listener)
    {
        TextView tabView = new TextView(mContext);
        tabView.setText(title);
        tabView.setTextColor(UNSELECTED_TEXT_COLOR);
        tabView.setOnClickListener(listener);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        return tabView;
    }

    /**
     * Unlike the vertical variant, this leaves the view's own layout params untouched. It spaces
     * the tabs with horizontal margins and vertical padding of margin pixels.
     */
    public void setupHorizontalTabs(int[] titles)
    {
        setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout tabLayout1 = new LinearLayout(mContext);
        LayoutParams tabParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabParams.weight = 1.0f;
        tabParams.setMargins(margin, 0, margin, 0);
        tabLayout1.setPadding(0, margin, 0, margin);
        tabLayout1.setLayoutParams(tabParams);
        tabLayout1.setGravity(Gravity.CENTER);
        tabLayout1.setBackgroundColor(SELECTED_BG_COLOR);
        tabLayout1.addView(createTabView(titles[0], new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateSelection(0);
                listeners[0].onClick(null);
            }
        }));

        LinearLayout tabLayout2 = new LinearLayout(mContext);
        tabLayout2.setPadding(0, margin, 0, margin);
        tabLayout2.setLayoutParams(tabParams);
        tabLayout2.setGravity(Gravity.CENTER);
        tabLayout2.setBackgroundColor(UNSELECTED_BG_COLOR);
        tabLayout2.addView(createTabView(titles[1], new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateSelection(1);
                listeners[1].onClick(null);
            }
        }));

        addView(tabLayout1);
        addView(tabLayout2);
    }

    /**
     * Assumes children 0 and 1 are the tab layouts, each holding its TextView at position 0; any
     * other arrangement throws ClassCastException or NullPointerException. An index other than 0
     * or 1 leaves both tabs unselected.
     */
    private void updateSelection(int index)
    {
        for (int i = 0; i < 2; i++)
        {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            if (index == i)
            {
                tab.setBackgroundColor(SELECTED_BG_COLOR);
                TextView label = (TextView) tab.getChildAt(0);
                label.setTextColor(SELECTED_TEXT_COLOR);
            } else
            {
                tab.setBackgroundColor(UNSELECTED_BG_COLOR);
                TextView label = (TextView) tab.getChildAt(0);
                label.setTextColor(UNSELECTED_TEXT_COLOR);
            }
        }
    }

    /**
     * Indices outside 0 to 1 are ignored without any error.
     */
    public void setListener(int index, OnClickListener listener)
    {
        if (null != listeners && index > -1 && index < listeners.length)
        {
            listeners[index] = listener;
        }
    }

    /**
     * There is no range check here: index 2 first marks both tabs unselected and then throws
     * ArrayIndexOutOfBoundsException. The tabs must already exist, because updateSelection reads
     * them.
     */
    public void selectTab(int index)
    {
        updateSelection(index);
        listeners[index].onClick(null);
    }

    /**
     * Removes the tabs but keeps the listeners array, so a later setup call reuses the listeners
     * already registered; clearing first matters because updateSelection only reads the first two
     * children.
     */
    public void clearTabs()
    {
        removeAllViews();
    }
}
