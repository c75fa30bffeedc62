/*
 * Shows a shuffled keypad in a popup and keeps two strings in step: the real typed value and the
 * text shown in the popup's edit field, which holds either the same characters or one asterisk per
 * character. initKeyboard must be called to build the popup through onCreate, shuffle the keys
 * through randomNum, attach the adapter and show it. Key taps insert at the edit field's cursor,
 * and the last grid cell deletes. The confirm button passes both strings to the registered
 * callback and dismisses the popup.
 */
package com.talvatia.mobile.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * <p>Description: 虚拟密码输入键盘</p>
 *
 */
public class KeyBoardView extends View
{

  /**
   * Called from the confirm button with the displayed string first and the real typed string
   * second.
   */
  public interface onResultCallback
  {
    public void onResult(String shownText, String typedText);
  }

  private Context context;
  private PopupWindow mPopupWindow;
  private GridView gv;
  private MyKeyBoardAdapter ma;
  private Button btn_ok;
  private EditText inputContext;

  /**
   * Key labels in grid order: the ten digits and "X" shuffled, with the clear label always last,
   * so the last position acts as the delete key in both listeners.
   */
  private ArrayList<String> maps;
  private onResultCallback mCallback;

  /** 密文或明文 默认为明文 */
  public enum KEYBOARD_TYPE
  {
    PLAINTEXT, CIPHERTEXT
  }

  /**
   * Set by each initKeyboard call, and decides whether inserted keys appear as themselves or as
   * '*'.
   */
  private KEYBOARD_TYPE type = KEYBOARD_TYPE.PLAINTEXT;

  /**
   * 输入框中显示的值（明文或*）
   */
  private String shownText = "";
  /**
   * 实际输入的值
   */
  private String result = "";

  public KeyBoardView(Context context)
  {
    super(context);
    this.context = context;
  }

  public void setOnResultCallback(onResultCallback callback)
  {
    this.mCallback = callback;
  }

  /**
   * 启动虚拟键盘
   */
  public void initKeyboard(View v, KEYBOARD_TYPE type)
  {
    // onCreate builds a new popup and clears both strings on every call, so earlier input does not
    // carry over. randomNum must run before the adapter is built because the adapter and the
    // listeners share the same list.
    onCreate();
    this.type = type;
    // 生成随机排列的按键
    randomNum();
    ma = new MyKeyBoardAdapter(context, maps);
    gv.setAdapter(ma);

    mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
  }
/**
 * 隐藏软键盘
 * @param mEditText
 */
@SuppressLint("NewApi")
public void hideSoftInputMethod(EditText mEditText)
  {
    // On API 10 and below, removing the input type keeps the system keyboard away. Later versions
    // hide it through the window mode and by turning off setShowSoftInputOnFocus, so the field can
    // still take focus and a cursor.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
    {
      mEditText.setInputType(InputType.TYPE_NULL);
    }
    else
    {
      ((Activity) context).getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      try
      {
        Class<EditText> cls = EditText.class;
        Method setShowSoftInputOnFocus;
        // The method is looked up by name at runtime. If lookup or invocation throws, the
        // exception is only printed.
        setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
            boolean.class);
        setShowSoftInputOnFocus.setAccessible(true);
        setShowSoftInputOnFocus.invoke(mEditText, false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private void onCreate()
  {
    this.clearCache();
    // Widgets are found by the tags set in ViewGenerator.getKeyBoardPopLayout, so those tag
    // strings must stay the same in both classes.
    View v = ViewGenerator.getKeyBoardPopLayout(context);
    btn_ok = (Button) v.findViewWithTag("confirm");
    inputContext = (EditText) v.findViewWithTag("showEdit");
    this.hideSoftInputMethod(inputContext);
    gv = (GridView) v.findViewWithTag("grid");
    gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view,
          int position, long id)
      {
        int index = 0;
        index = inputContext.getSelectionStart();
        StringBuffer builder = new StringBuffer(result);
        // Long-pressing the last cell removes everything before the cursor from both strings. For
        // example, result "1234" with the cursor at 3 becomes "4".
        if (position == maps.size() - 1)
        {
          // 长按清除键，删除光标前的全部内容
          result = builder.delete(0, index).toString();
          shownText = new StringBuffer(shownText).delete(0, index).toString();
          inputContext.setText(shownText);
        }
        return false;
      }

    });
    gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id)
      {
        /** 获取输入框值 */
        String inputText = inputContext.getText().toString().trim();
        StringBuffer sb = new StringBuffer(result);
        int index = 0;
        index = inputContext.getSelectionStart();
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
            HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        // Delete needs text and a cursor past position 0. It removes the character before the
        // cursor from both strings. For example, "5079" with the cursor at 2 becomes "579", and
        // the cursor moves to 1.
        if (position == maps.size() - 1 && maps.size() != 0
            && !inputText.equals("") && index - 1 >= 0)
        {
          // 点击清除键，删除光标前的一个字符
          result = sb.delete(index - 1, index).toString();
          shownText = new StringBuffer(shownText).delete(index - 1, index).toString();
          inputContext.setText(shownText);
          inputContext.setSelection(index - 1);
        }
        else if (position == maps.size() - 1 && maps.size() == 1
            && !inputText.equals(""))
        {
          // 点击清除
          inputContext.setText("");
          clearCache();
        }
        else if (position != maps.size() - 1)
        {
          // Every label is one character, and each insert adds one character to both strings at
          // the same index. The two strings therefore keep equal length, and one cursor index is
          // valid for both. For example, pressing 3 with the cursor at 1 in "59" gives "539", with
          // the cursor at 2.
          sb.insert(index, maps.get(position));
          result = sb.toString();
          // 判断明文还是密文
          switch (type)
          {
          case PLAINTEXT:
            shownText = new StringBuffer(shownText).insert(index, maps.get(position)).toString();
            break;
          case CIPHERTEXT:
            shownText = new StringBuffer(shownText).insert(index, "*").toString();
            break;
          default:
            break;
          }

          inputContext.setText(shownText);
          inputContext.setSelection(index + 1);
        }

      }
    });
    btn_ok.setOnClickListener(new OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        try
        {
          // The strings are reset only when a callback is set. Otherwise they stay until the next
          // initKeyboard or clearCache.
          inputContext.setText("");
          mPopupWindow.dismiss();
          if (mCallback != null)
          {
            mCallback.onResult(shownText, result);
            result = "";
            shownText = "";
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    // The popup is focusable so its edit field can take a cursor. The empty bitmap background lets
    // outside touches dismiss the popup on older platform versions.
    mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    mPopupWindow.setTouchable(true);
    mPopupWindow.setOutsideTouchable(true);

    mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
        (Bitmap) null));

  }

  /**
   * 清除
   */
  public void clearCache()
  {
    result = "";
    shownText = "";
  }

  @SuppressWarnings("deprecation")
  private void randomNum()
  {
    maps = new ArrayList<String>();
    maps.add("X");
    for (int i = 0; i <= 9; i++)
    {
      maps.add(String.valueOf(i));
    }
    // Only the first eleven labels are shuffled. The clear label is appended afterwards so it
    // stays in the last cell.
    Collections.shuffle(maps);
    maps.add("清除");

  }

  /**
   * Builds a new key view for every position and does not reuse convertView. The last cell gets
   * the clear label with an explicit 18sp size, "X" gets its own background color, and digits use
   * the default look.
   */
  private class MyKeyBoardAdapter extends BaseAdapter
  {
    private ArrayList<String> items;
    private Context context;

    public MyKeyBoardAdapter(Context context, ArrayList<String> items)
    {
      this.context = context;
      this.items = items;
    }

    @Override
    public int getCount()
    {
      return items.size();
    }

    @Override
    public Object getItem(int position)
    {
      // Returns the position, not the label; the listeners read labels from maps directly.
      return position;
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      String text = items.get(position);
      View view;
      if (position == getCount() - 1)
      {
        view = ViewGenerator.getKeyBoardItem(context, text, 18);
      }
      else
      {
        if ("X".equalsIgnoreCase(text))
        {
          view = ViewGenerator.getKeyBoardItem(context, "#947777", text);
        }
        else
        {
          view = ViewGenerator.getKeyBoardItem(context, text);
        }
      }
      return view;
    }
  }
}
