/*
 * Editable row with a search button: rtv_search_type 1 picks a polluter and 2 picks persons. The
 * button starts an Activity by intent action, and the result arrives as a broadcast whose receiver
 * writes the names into the content field. The receiver is registered only while the view is
 * attached to a window. For other search types, the click does nothing and no receiver is
 * registered.
 */
package com.alrolix.supervise.gty.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.bean.Person;
import com.alrolix.supervise.gty.bean.Polluter;

import java.util.ArrayList;

/**
 * <p>
 * Description: 搜索组件：组件内包含一个按钮，对按钮进行单击，弹出Activity。返回的值通过广播发送到本组件。
 * 自定义属性：{@code R.styleable.RichTextView}
 * <p/>
 */

public class RichSelectorView extends RichButtonView {
    public RichSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        int searchType = attributes.getInteger(R.styleable.RichTextView_rtv_search_type, 0);

        attributes.recycle();

        // The listener is attached for every type; SelectorListener itself ignores types other
        // than 1 and 2.
        setOnButtonClickListener(new SelectorListener(searchType));

        // Filter and receiver are set as a pair. Both stay null for other types, which the attach
        // and detach hooks check.
        if (searchType == 1) {
            receiverFilter = new IntentFilter(
                    "com.alrolix.supervise.guangdong.lite.ydzf.ON_POLLUTER_SELECTED"
            );
            broadcastReceiver = new SelectPolluterBroadcastReceiver();
        } else if (searchType == 2) {
            receiverFilter = new IntentFilter(
                    "com.alrolix.supervise.guangdong.lite.ydzf.ON_PERSON_SELECTED"
            );
            broadcastReceiver = new SelectPersonBroadcastReceiver();
        }
    }

    @Override
    protected void inflateContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rich_text_search, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached, so each detach unregisters exactly one registration.
        if (broadcastReceiver != null) {
            getContext().registerReceiver(broadcastReceiver, receiverFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Balances the registration made in onAttachedToWindow; the null test skips types that
        // never registered a receiver.
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 按钮单击事件监听器。
     */
    class SelectorListener implements OnClickListener {
        /**
         * Fixed at construction from rtv_search_type, so it matches the receiver chosen in the
         * outer constructor.
         */
        private final int selectorType;

        SelectorListener(int searchType) {
            this.selectorType = searchType;
        }

        @Override
        public void onClick(View v) {
            if (selectorType == 1) {
                Intent intent = new Intent(
                        "com.alrolix.supervise.guangdong.lite.ydzf.SELECT_POLLUTER");
                v.getContext().startActivity(intent);
            } else if (selectorType == 2) {
                Intent intent = new Intent(
                        "com.alrolix.supervise.guangdong.lite.ydzf.SELECT_PERSON");
                v.getContext().startActivity(intent);
            }
        }
    }

    BroadcastReceiver broadcastReceiver;
    IntentFilter receiverFilter;

    /**
     * 选择违主广播事件
     */
    class SelectPolluterBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A broadcast without a POLLUTER_RESULT parcel leaves the text unchanged.
                Polluter polluter = intent.getParcelableExtra("POLLUTER_RESULT");
                if (polluter != null) {
                    ((TextView) contentView).setText(polluter.getWrymc());
                }
            }
        }
    }

    /**
     * 选择执法人员广播事件
     */
    class SelectPersonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Unlike the polluter receiver, this one always overwrites the text, clearing it
                // when the list is missing or empty.
                String processer = "";
                ArrayList<Person> persons = intent.getParcelableArrayListExtra("PERSON_RESULT");

                if (persons != null) {
                    for (Person person : persons) {
                        processer += "," + person.getXm();
                    }
                }

                // Each name is prefixed with a comma, so the leading one is dropped: persons with
                // getXm values a and b give ",a,b", then "a,b".
                if (processer.startsWith(",")) {
                    processer = processer.substring(1);
                }

                ((TextView) contentView).setText(processer);
            }
        }
    }
}
