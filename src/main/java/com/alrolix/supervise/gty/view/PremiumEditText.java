/*
 * A LinearLayout form field that pairs a label drawn by LabelDrawer with a content view, and fills
 * that content through a bottom pop-up picker chosen by EditType; only INPUT gets an editable
 * EditText. The constructors take an edit type or read it from attributes, and init then builds
 * the content view plus, for CUSTOM, an indicator image. A single tap reaches the GestureDetector
 * through onTouchEvent. It then either runs a CustomAction or, when enabled, hides the keyboard,
 * tints the text and shows an InputPopWindow that is created on first use. The window writes
 * confirmed values back into txtContent, and the items list, filled from attributes or a code
 * tree, feeds the spinner and multi-check windows.
 */
package com.alrolix.supervise.gty.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.tree.CommonCodeTreeAdapter;
import com.alrolix.supervise.gty.utils.ToolKit;
import com.fenrito.android.platform.util.BitmapUtils;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.StringUtils;
import com.fenrito.android.platform.util.tree.ITreeNode;
import com.fenrito.android.platform.util.tree.TreeBuilder;
import com.fenrito.android.platform.view.LabelDrawer;
import com.fenrito.android.platform.view.wheel.OnWheelChangedListener;
import com.fenrito.android.platform.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: A EditText for mobile app,can only input by given types.
 *              A better choice of Spinner and AlertDialog.
 */
public class PremiumEditText extends LinearLayout implements View.OnKeyListener, GestureDetector.OnGestureListener {

	// weight of content
	private int contentWeight = 7;
	// weight of indicator
	private int indicatorWeight = 1;
	// select items
	protected List<String> items = new ArrayList<String>();
	// current selected index
	private int mSelectIndex = -1;
	// Selection states of input items(support multi selection)
	private boolean[] mMultiCheckStatus;
	// label helper(default:horizontal)
	protected LabelDrawer mLabelDrawer;
	// content text view
	protected TextView txtContent;
	// edit type of content
	protected EditType mEditType;
	// pop up window for input
	protected InputPopWindow<?> mInputWindow;
	// label color
	private int mLabelColor = 0xFF666666;
	/**
	 * Content text size, read from a dimension resource in init before the content view is
	 * inflated.
	 */
	private float textSize;
	/**
	 * Text color applied while a pop-up is open; the window's dismiss listener sets the text back
	 * to black.
	 */
	private int textColorWhenEdit;
	// background of content
	private Drawable mContentBg = null;
	// gesture detector
	private GestureDetector mGestureDetector;
	// Controls whether can be input(default:true)
	private boolean enable = true;
	// tree builder of common codes
	protected TreeBuilder<CommonCode> builder = null;
	// code entity
	protected String commonCode;
	@Deprecated
	protected String rootCode;
	// If bind the value of target field
	protected boolean bindValue;
	// code type,decides how the items are built
	protected CodeType mCodeType;
	// the root node
	protected CommonCode rootNode;
	// custom action
	private CustomAction mCustomAction;

	public PremiumEditText(Context context) {
		super(context);
		mLabelDrawer = new LabelDrawer();
		mGestureDetector = new GestureDetector(getContext(), this);
		init(EditType.INPUT);
	}

	/**
	 * Items from the comma-separated pet_items attribute are added first, and then any items
	 * derived from pet_code are appended, so both sources end up in the same list.
	 */
	public PremiumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PremiumEditText);
		String labelText = ta.getString(R.styleable.PremiumEditText_pet_label);
		float labelTextSize = ta.getDimensionPixelSize(R.styleable.PremiumEditText_pet_label_size, 15);
		int labelWeight = ta.getInteger(R.styleable.PremiumEditText_pet_label_weight, 30);
		int editTypeCode = ta.getInt(R.styleable.PremiumEditText_pet_edit_type, 0);
		mLabelColor = ta.getColor(R.styleable.PremiumEditText_pet_label_color, mLabelColor);
		mContentBg = ta.getDrawable(R.styleable.PremiumEditText_pet_content_background);
		String multiItemsStr = ta.getString(R.styleable.PremiumEditText_pet_items);
		commonCode = ta.getString(R.styleable.PremiumEditText_pet_code);
		rootCode = ta.getString(R.styleable.PremiumEditText_pet_root_code);
		bindValue = ta.getBoolean(R.styleable.PremiumEditText_pet_bind_value, false);
		int codeTypeValue = ta.getInt(R.styleable.PremiumEditText_pet_code_type, 0);
		boolean isLabelAlignRight = ta.getBoolean(R.styleable.PremiumEditText_pet_label_align_right, false);
		ta.recycle();

		// An absent attribute yields the default of 15 px, so this fallback applies only when the
		// attribute resolves to zero pixels.
		if (labelTextSize == 0) {
			labelTextSize = getResources().getDimensionPixelSize(R.dimen.supervise_normal_text_size);
		}

		if (!TextUtils.isEmpty(labelText)) {
			// Adds a full-width colon after a non-empty label; a null or empty label is left
			// unchanged.
			labelText = labelText.concat("：");
		}

		mLabelDrawer = new LabelDrawer();
		mLabelDrawer.setLabel(labelText);
		mLabelDrawer.setLabelWeight(labelWeight);
		mLabelDrawer.setHorizontalAlignRight(isLabelAlignRight);
		mLabelDrawer.setLabelSize(labelTextSize);
		mCodeType = CodeType.valueOf(codeTypeValue);
		// For example, "A,B,C" adds three items in that order, with no trimming of spaces around
		// each one.
		if (!TextUtils.isEmpty(multiItemsStr)) {
			String[] multiItems = multiItemsStr.split(",");
			for (String strItem : multiItems) {
				items.add(strItem);
			}
		}

		// Code-derived items are built only when pet_code is set; otherwise the list holds just
		// the pet_items entries.
		if (!TextUtils.isEmpty(commonCode)) {
			initContentByType();
		}

		mGestureDetector = new GestureDetector(getContext(), this);
		// The attribute value is used as an EditType ordinal, so 0 gives INPUT and the enum order
		// must not change; a value outside 0–7 throws ArrayIndexOutOfBoundsException.
		EditType editType = EditType.values()[editTypeCode];
		init(editType);
	}

	public PremiumEditText(Context context, EditType editType) {
		super(context);
		mLabelDrawer = new LabelDrawer();
		mGestureDetector = new GestureDetector(getContext(), this);
		init(editType);
	}

	/**
	 * initialize views
	 * 
	 * @param editType
	 *            editor type
	 */
	protected void init(EditType editType) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnKeyListener(this);
		setBackgroundColor(getResources().getColor(R.color.white));
		setGravity(Gravity.CENTER_VERTICAL);
		final int margin = DimensionUtils.dip2Px(getContext(), 5);
		// Any side whose padding is still 0 gets 5 dp, and sides that were set explicitly keep
		// their value.
		final int paddingLeft = getPaddingLeft() == 0 ? margin : getPaddingLeft();
		final int paddingTop = getPaddingTop() == 0 ? margin : getPaddingTop();
		final int paddingRight = getPaddingRight() == 0 ? margin : getPaddingRight();
		final int paddingBottom = getPaddingBottom() == 0 ? margin : getPaddingBottom();
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		// Reads the padding resolved just above, so this must stay after setPadding.
		mLabelDrawer.setLabelPaddingLeft(getPaddingLeft());
		mEditType = editType;
		textSize = DimensionUtils.getXmlDef(getContext(), R.dimen.supervise_normal_text_size);
		textColorWhenEdit = 0xFF87CEEB;
		// The content view is added before the indicator, which keeps the indicator to its right
		// in the horizontal layout.
		inflateContent(editType);
		inflateIndicator(editType);
	}

	/**
	 * inflate content view
	 * 
	 * @param editType
	 *            editor type
	 */
	private void inflateContent(EditType editType) {
		// Only INPUT accepts typed text; every other type shows a plain TextView whose value comes
		// from the pop-up window.
		if (editType == EditType.INPUT) {
			txtContent = new EditText(getContext());
		} else {
			txtContent = new TextView(getContext());
		}

		txtContent.setTextSize(textSize);
		txtContent.setBackgroundColor(Color.TRANSPARENT);

		if (mContentBg != null) {
			// mContentBg is set only by the attribute constructor, and when present it replaces
			// the transparent background set above.
			txtContent.setBackgroundDrawable(mContentBg);
		}

		// A width of 0 lets the weight alone split the row's free width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Non-CUSTOM content gets weight 8, while CUSTOM keeps 7 and adds the indicator's weight
		// of 1, so both layouts total 8.
		if (editType != EditType.CUSTOM) {
			contentWeight = 8;
		}

		lp.weight = contentWeight;
		txtContent.setLayoutParams(lp);
		txtContent.setPadding(DimensionUtils.dip2Px(getContext(), 5), DimensionUtils.dip2Px(getContext(), 5),
				DimensionUtils.dip2Px(getContext(), 5), DimensionUtils.dip2Px(getContext(), 5));
		addView(txtContent);
	}

	/**
	 * inflate indicator view
	 * 
	 * @param editType
	 *            editor type
	 */
	private void inflateIndicator(EditType editType) {
		// Only CUSTOM shows the "next" indicator image; the other types have the content view
		// alone.
		if (editType == EditType.CUSTOM) {
			ImageView imageIndicator = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = indicatorWeight;
			imageIndicator.setLayoutParams(lp);
			imageIndicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap indicator = BitmapUtils.drawItemNextIndicator(getContext());
			imageIndicator.setImageBitmap(indicator);
			addView(imageIndicator);
		}

		// makes the view clickable so the touch events keep coming
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * init item content data with item type
	 * 
	 */
	public void initContentByType() {
		// GGDMZ builds a tree from commonCode and lists the root's children; XZQHDM builds a flat
		// root from the region array; any other code type adds no items.
		switch (mCodeType) {
		case GGDMZ:
			CommonCodeTreeAdapter adapter = new CommonCodeTreeAdapter(commonCode);
			// build adapter with tree builder
			builder = new TreeBuilder<>(adapter);
			// Auto-recursive building fills the whole tree here, so createCheckItemsByComnCode
			// skips its manual child build for this builder.
			builder.setAutoRecursive(true);
			builder.buildTree(CommonCode.class);
			rootNode = builder.getTree();
			// init and show items by init root code
			createCheckItemsByComnCode();
			break;
		case XZQHDM:
			rootNode = new CommonCode();
			String[] region = getResources().getStringArray(R.array.region);
			for (int i = 0; i < region.length; i++) {
				// Each entry must contain "@". For an entry "X@Y" the code is X and the content is
				// Y, and an entry without "@" throws on parts[1].
				String[] parts = region[i].split("@");
				CommonCode code = new CommonCode();
				code.setCode(parts[0]);
				code.setContent(parts[1]);
				rootNode.addChild(code);
				items.add(code.getName());
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 根据代码类型，创建复选项或者组合框的内部项目
	 */
	public void createCheckItemsByComnCode() {
		// Child nodes are built here only when the builder is not auto-recursive and the root has
		// no children yet.
		if (rootNode != null && !builder.isAutoRecursive() && rootNode.getChilds() == null) {
			// 非自动递归创建树形结构，手动递归创建
			builder.buildChildNodes(rootNode);
		}

		final List<ITreeNode> childNodes = rootNode.getChilds();
		if (childNodes != null && childNodes.size() > 0) {
			// 复选项和组合框只需显示根节点的子节点
			for (ITreeNode itemNode : childNodes) {
				// Names are appended rather than replacing existing items, so calling this again
				// repeats every entry.
				items.add(itemNode.getName());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the label size equal to the content's current text size, overriding the size set
		// in the constructor.
		mLabelDrawer.setLabelSize(txtContent.getPaint().getTextSize());
		// The label drawer returns the height to use, and the measured width is kept.
		final int height = mLabelDrawer.measureLabel(this, getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The color is reapplied on every draw because setLabelColor only stores it, so a change
		// shows at the next redraw.
		mLabelDrawer.setLableTextColor(mLabelColor);
		// draw label
		mLabelDrawer.drawLabel(canvas);
	}

	/**
	 * @param enabled
	 *            the enable to set
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only stores the flag and does not call super, so the view's framework enabled state
		// never changes. The flag gates the pop-up in onSingleTapUp, and a CustomAction still runs
		// when it is false.
		this.enable = enabled;
	}

	/**
	 * set edit type
	 */
	public void setEditType(EditType type) {
		// The content view and indicator were inflated for the earlier type, and an existing
		// window is kept because createInputWindow builds only when none exists.
		this.mEditType = type;
	}

	/**
	 * 设置标签文本
	 * 
	 */
	public void setLabelText(String label) {
		mLabelDrawer.setLabel(label);
	}

	/**
	 * 设置标签文本颜色
	 * 
	 * @param color
	 */
	public void setLabelColor(int color) {
		this.mLabelColor = color;
	}

	/**
	 * 设置items内容
	 * 
	 * @param itemsData
	 *            items内容
	 */
	public void setItemsData(List<String> itemsData) {
		// Replaces the list reference, so only a window created after this call sees the new
		// items.
		this.items = itemsData;
	}

	/**
	 * Returns current select index
	 * 
	 * @return select index
	 */
	public int getCurrentIndex() {
		return mSelectIndex;
	}

	/**
	 * set text
	 * 
	 * @param text
	 *            content text
	 */
	public void setText(String text) {
		if (null != txtContent) {
			if (text != null) {
				// Splits on single spaces. For example, "d t" is shown as "d" for DATE and "t" for
				// TIME, and any other type shows the full text.
				String[] parts = text.split(" ");
				if (mEditType.equals(EditType.DATE) && parts.length > 1) {
					text = parts[0];
				}
				else if (mEditType.equals(EditType.TIME) && parts.length > 1) {
					text = parts[1];
				}
			}
			txtContent.setText(text);
		}
	}

	/**
	 * show pop input window
	 */
	public void showInputWindow() {
		// For INPUT, CUSTOM, TEXT, or a SPINNER with no items, no window is created, so nothing is
		// shown.
		createInputWindow();
		if (null != mInputWindow) {
			mInputWindow.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Returns if InputWindow is showing
	 * 
	 * @return true if input window is showing,otherwise false
	 */
	public boolean isInputWindowShowing() {
		return null != mInputWindow && mInputWindow.isShowing();
	}

	/**
	 * Returns the content view
	 * 
	 * @return content view
	 */
	public TextView getContentView() {
		return txtContent;
	}

	/**
	 * Returns label drawer
	 * 
	 * @return label drawer
	 */
	public LabelDrawer getLabelDrawer() {
		return mLabelDrawer;
	}

	/**
	 * create input window
	 */
	protected void createInputWindow() {
		// The window is built once and reused, so later changes to mEditType or items have no
		// effect on it.
		if (mInputWindow == null) {
			switch (mEditType) {
			case SPINNER:
				createWheelSpinner();
				break;
			case MULTI:
				createMultiCheckView();
				break;
			case DATE:
				// The select-type argument is 1 for DATE, 0 for DATE_TIME and 2 for TIME.
				createDateTimeWindow(1);
				break;
			case DATE_TIME:
				createDateTimeWindow(0);
				break;
			case TIME:
				createDateTimeWindow(2);
				break;
			default:
				break;
			}

			if (mInputWindow != null) {
				mInputWindow.setOnContentChangeListener(new InputPopWindow.OnContentChangeListener() {

					@Override
					public void onContentChange(String content) {
						// Copies each intermediate change into the content view while the window
						// is open, in addition to the confirm listener.
						txtContent.setText(content);
					}
				});

				mInputWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Undoes the tap's textColorWhenEdit tint, whether the window closed by
						// confirm, back key or outside touch.
						txtContent.setTextColor(Color.BLACK);
					}
				});

				// Installs a no-op confirm listener only when the window has none.
				if (mInputWindow.getConfirmClickListener() == null) {
					mInputWindow.setConfirmClickListener(new InputPopWindow.OnConfirmClickListener<Object>() {
						@Override
						public void onConfirmClick(Object content) {
						}

						@Override
						public void clearContent() {
						}
					});
				}
			}
		}
	}

	/**
	 * create wheel spinner
	 */
	protected void createWheelSpinner() {
		// With no items no window is created, and showInputWindow and isInputWindowShowing treat
		// that as nothing to show.
		if (null != items && items.size() > 0) {
			mInputWindow = new WheelSpinner(getContext());
			((WheelSpinner) mInputWindow).setItemsData(items);
			mInputWindow.setConfirmClickListener(new InputPopWindow.OnConfirmClickListener<String>() {

				@Override
				public void onConfirmClick(String content) {
					txtContent.setText(content);
				}

				@Override
				public void clearContent() {
					txtContent.setText("");
				}
			});

			((WheelSpinner) mInputWindow).setOnWheelChangeListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// The index follows the wheel as it turns, so it changes before the user
					// confirms.
					mSelectIndex = newValue;
				}
			});
		}
	}

	/**
	 * create multi item check view
	 */
	protected void createMultiCheckView() {
		mInputWindow = new MultiItemCheckWindow(getContext());
		((MultiItemCheckWindow) mInputWindow).setItemsData(items);
		// The status array is sized to the item count when the window is created and is not
		// resized afterwards.
		mMultiCheckStatus = new boolean[items.size()];
		mInputWindow.setConfirmClickListener(new InputPopWindow.OnConfirmClickListener<List<String>>() {
			@Override
			public void onConfirmClick(List<String> content) {
				// The confirmed selections are joined with a comma separator into one display
				// string.
				String joinedItem = StringUtils.joinStringItem(content, ",");
				txtContent.setText(joinedItem);
			}

			@Override
			public void clearContent() {
				txtContent.setText("");
			}
		});

		((MultiItemCheckWindow) mInputWindow)
				.setMultiCheckChangeListener(new MultiItemCheckWindow.MultiCheckedChangeListener() {
					@Override
					public void onCheckedChanged(int index, boolean isChecked) {
						mMultiCheckStatus[index] = isChecked;
					}
				});
	}

	/**
	 * create date time wheel window
	 * 
	 * @param selectType
	 *            type of date time
	 */
	protected void createDateTimeWindow(int selectType) {
		mInputWindow = new DateTimeWheelWindow(getContext(), selectType);
		mInputWindow.setConfirmClickListener(new InputPopWindow.OnConfirmClickListener<String>() {

			@Override
			public void onConfirmClick(String content) {
				txtContent.setText(content);
			}

			@Override
			public void clearContent() {
				txtContent.setText("");
			}
		});
	}

	/**
	 * set custom action
	 * 
	 * @param action
	 *            interface for custom action
	 */
	public void setCustomAction(CustomAction action) {
		this.mCustomAction = action;
	}

	/**
	 * set select index of spinner
	 * 
	 * @param index
	 *            select index
	 */
	public void setSelectIndex(int index) {
		// Requires SPINNER with a non-empty items list; the cast below fails for any other window
		// type, and the call fails when no window could be created.
		if (mInputWindow == null) {
			createInputWindow();
		}

		((WheelSpinner) mInputWindow).setSelectIndex(index);
		// An index of -1 is passed to the wheel but leaves mSelectIndex and the text unchanged;
		// any other index must be below items.size().
		if (index != -1) {
			mSelectIndex = index;
			String content = items.get(index);
			txtContent.setText(content);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector runs first to catch single taps, and super still handles the event so the
		// empty click listener keeps touches arriving.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back only closes an open window and is consumed in that case; otherwise false lets the
		// key pass on.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (null != mInputWindow && mInputWindow.isShowing()) {
				mInputWindow.dismiss();
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A CustomAction takes precedence over the pop-up and runs even when the field is
		// disabled.
		if (mCustomAction != null) {
			mCustomAction.doAction(txtContent);
		}
		else if (enable) {
			ToolKit.hideKeyboard(getContext(), PremiumEditText.this);
			txtContent.setTextColor(textColorWhenEdit);
			showInputWindow();
		}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * 获取文本内容
	 * 
	 */
	public String getText() {
		// Returns the displayed text, for example the comma-joined string for MULTI, or an empty
		// string after clearContent.
		return txtContent.getText().toString();
	}

	/**
	 * custom action
	 */
	public interface CustomAction { 
		/**
		 * Receives the content view so the action can set its text directly.
		 */
		void doAction(TextView content);
	}

	/**
	 * content input type
	 */
	public enum EditType {
		/**
		 * Normal Input Type
		 */
		INPUT,
		/**
		 * Single select type
		 */
		SPINNER,
		/**
		 * Multi select type
		 */
		MULTI,
		/**
		 * Date type
		 */
		DATE,
		/**
		 * Date Time type
		 */
		DATE_TIME,
		/**
		 * Time type
		 */
		TIME,
		/**
		 * custom type
		 */
		CUSTOM, 
		/**
		 * normal type,only text
		 */
		TEXT
	}
}
