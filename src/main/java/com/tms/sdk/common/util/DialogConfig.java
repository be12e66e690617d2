package com.tms.sdk.common.util;

import android.graphics.Color;

/**
 * Read-only snapshot of a DialogConfigBuilder. Each styling value is paired with a *Set flag that
 * is true only when the caller supplied it and, for colours, when it passed validation. This lets
 * readers tell a default from an explicit choice. Button text, action and receiver carry no flag.
 */
public class DialogConfig {
  private boolean transition;
  private boolean transitionSet;
  private boolean shadow;
  private boolean shadowSet;
  private boolean cancellable;
  private boolean cancellableSet;
  private boolean dimOnOutside;
  private boolean dimOnOutsideSet;
  private boolean showOnLockScreen;
  private boolean showOnLockScreenSet;
  private int cornerStyle;
  private boolean cornerStyleSet;
  private int backgroundColor;
  private boolean backgroundColorSet;
  private int titleColor;
  private boolean titleColorSet;
  private int messageColor;
  private boolean messageColorSet;
  private int edgeMargin;
  private boolean edgeMarginSet;
  private int messagePadding;
  private boolean messagePaddingSet;
  private int dividerColor;
  private boolean dividerColorSet;
  private int leftButtonColor;
  private boolean leftButtonColorSet;
  private int leftButtonPadding;
  private boolean leftButtonPaddingSet;
  private int highlightColor;
  private boolean highlightColorSet;
  private int rightButtonColor;
  private boolean rightButtonColorSet;
  private int rightButtonPadding;
  private boolean rightButtonPaddingSet;

  private String  leftButtonText;
  private String  rightButtonText;
  private String  leftButtonAction;
  private Class   leftButtonReceiver;
  private String  rightButtonAction;
  private Class   rightButtonReceiver;

  /**
   * Copies every field once, and the builder is not kept. Later builder changes do not affect this
   * object, so one builder can produce several differing configs.
   */
  public DialogConfig(DialogConfigBuilder builder) {
    this.cancellable = builder.cancellable;
    this.shadow = builder.shadow;
    this.dimOnOutside = builder.dimOnOutside;
    this.transition = builder.transition;
    this.showOnLockScreen = builder.showOnLockScreen;
    this.cornerStyle = builder.cornerStyle;
    this.backgroundColor = builder.backgroundColor;
    this.titleColor = builder.titleColor;
    this.edgeMargin = builder.edgeMargin;
    this.messageColor = builder.messageColor;
    this.messagePadding = builder.messagePadding;
    this.leftButtonColor = builder.leftButtonColor;
    this.leftButtonPadding = builder.leftButtonPadding;
    this.dividerColor = builder.dividerColor;
    this.rightButtonColor = builder.rightButtonColor;
    this.rightButtonPadding = builder.rightButtonPadding;
    this.highlightColor = builder.highlightColor;

    // Flags are copied apart from the values. A value field holds either the builder default or
    // the last valid input, whatever its flag says.
    this.cancellableSet = builder.cancellableSet;
    this.shadowSet = builder.shadowSet;
    this.dimOnOutsideSet = builder.dimOnOutsideSet;
    this.transitionSet = builder.transitionSet;
    this.showOnLockScreenSet = builder.showOnLockScreenSet;
    this.cornerStyleSet = builder.cornerStyleSet;
    this.backgroundColorSet = builder.backgroundColorSet;
    this.titleColorSet = builder.titleColorSet;
    this.edgeMarginSet = builder.edgeMarginSet;
    this.messageColorSet = builder.messageColorSet;
    this.messagePaddingSet = builder.messagePaddingSet;
    this.leftButtonColorSet = builder.leftButtonColorSet;
    this.leftButtonPaddingSet = builder.leftButtonPaddingSet;
    this.dividerColorSet = builder.dividerColorSet;
    this.rightButtonColorSet = builder.rightButtonColorSet;
    this.rightButtonPaddingSet = builder.rightButtonPaddingSet;
    this.highlightColorSet = builder.highlightColorSet;

    // These have no Set flags. Their defaults ("LEFT", "RIGHT" and the two click action strings)
    // are filled in by the builder, and the receivers default to null.
    this.leftButtonText = builder.leftButtonText;
    this.rightButtonText = builder.rightButtonText;
    this.leftButtonReceiver = builder.leftButtonReceiver;
    this.leftButtonAction = builder.leftButtonAction;
    this.rightButtonReceiver = builder.rightButtonReceiver;
    this.rightButtonAction = builder.rightButtonAction;
  }

  public boolean isShadow() {
    return shadow;
  }

  public boolean isShadowSet() {
    return shadowSet;
  }

  public boolean isTransition() {
    return transition;
  }

  public boolean isTransitionSet() {
    return transitionSet;
  }

  public boolean isDividerColorSet() {
    return dividerColorSet;
  }

  public boolean isLeftButtonColorSet() {
    return leftButtonColorSet;
  }

  public boolean isLeftButtonPaddingSet() {
    return leftButtonPaddingSet;
  }

  public boolean isHighlightColorSet() {
    return highlightColorSet;
  }

  public boolean isRightButtonColorSet() {
    return rightButtonColorSet;
  }

  public boolean isRightButtonPaddingSet() {
    return rightButtonPaddingSet;
  }

  public boolean isShowOnLockScreen() {
    return showOnLockScreen;
  }

  public boolean isShowOnLockScreenSet() {
    return showOnLockScreenSet;
  }

  public boolean isTitleColorSet() {
    return titleColorSet;
  }

  public boolean isEdgeMarginSet() {
    return edgeMarginSet;
  }

  /**
   * Returns the white default even when nothing was set. Check isBackgroundColorSet to tell the
   * cases apart.
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  public int getMessageColor() {
    return messageColor;
  }

  public int getMessagePadding() {
    return messagePadding;
  }

  /**
   * No public builder setter changes this value. Its builder default is 1, with the flag false.
   */
  public int getCornerStyle() {
    return cornerStyle;
  }

  public int getDividerColor() {
    return dividerColor;
  }

  public String getLeftButtonAction() {
    return leftButtonAction;
  }

  /**
   * May be null when setLeftButtonAction was never called or was given a null class.
   */
  public Class getLeftButtonReceiver() {
    return leftButtonReceiver;
  }

  public String getLeftButtonText() {
    return leftButtonText;
  }

  public int getLeftButtonColor() {
    return leftButtonColor;
  }

  public int getLeftButtonPadding() {
    return leftButtonPadding;
  }

  public int getHighlightColor() {
    return highlightColor;
  }

  public String getRightButtonAction() {
    return rightButtonAction;
  }

  /**
   * May be null for the same reasons as the left receiver.
   */
  public Class getRightButtonReceiver() {
    return rightButtonReceiver;
  }

  public String getRightButtonText() {
    return rightButtonText;
  }

  public int getRightButtonColor() {
    return rightButtonColor;
  }

  public int getRightButtonPadding() {
    return rightButtonPadding;
  }

  public int getTitleColor() {
    return titleColor;
  }

  public int getEdgeMargin() {
    return edgeMargin;
  }

  public boolean isBackgroundColorSet() {
    return backgroundColorSet;
  }

  public boolean isCancellable() {
    return cancellable;
  }

  public boolean isCancellableSet() {
    return cancellableSet;
  }

  public boolean isMessageColorSet() {
    return messageColorSet;
  }

  public boolean isMessagePaddingSet() {
    return messagePaddingSet;
  }

  public boolean isCornerStyleSet() {
    return cornerStyleSet;
  }

  public boolean isDimOnOutside() {
    return dimOnOutside;
  }

  public boolean isDimOnOutsideSet() {
    return dimOnOutsideSet;
  }

  /**
   * <pre>
   * 대화상자 설정을 담는 builder
   * </pre>.
   *
   */
  public static class DialogConfigBuilder {
    /**
     * ARGB ints with full alpha. They are used as the builder's colour defaults.
     */
    public static final int COLOR_WHITE = 0xffffffff;
    public static final int COLOR_LIGHT_GRAY = 0xffe0e0e0;
    public static final int COLOR_BLACK = 0xff000000;

    /**
     * Defaults used when a setter is never called. The integer sizes (20 and 16) are dp values
     * according to the setter docs. Every Set flag starts false.
     */
    private boolean cancellable = true;
    private boolean shadow = true;
    private boolean dimOnOutside = true;
    private boolean transition = true;
    private boolean showOnLockScreen = false;
    private int cornerStyle = 1;
    private int backgroundColor = COLOR_WHITE;
    private int titleColor = COLOR_BLACK;
    private int edgeMargin = 20;
    private int messageColor = COLOR_BLACK;
    private int messagePadding = 16;
    private int leftButtonColor = COLOR_BLACK;
    private int leftButtonPadding = 16;
    private int dividerColor = COLOR_LIGHT_GRAY;
    private int rightButtonColor = COLOR_BLACK;
    private int rightButtonPadding = 16;
    private int highlightColor = COLOR_LIGHT_GRAY;
    private boolean cancellableSet;
    private boolean shadowSet;
    private boolean dimOnOutsideSet;
    private boolean transitionSet;
    private boolean showOnLockScreenSet;
    private boolean cornerStyleSet;
    private boolean backgroundColorSet;
    private boolean titleColorSet;
    private boolean edgeMarginSet;
    private boolean messageColorSet;
    private boolean messagePaddingSet;
    private boolean leftButtonColorSet;
    private boolean leftButtonPaddingSet;
    private boolean dividerColorSet;
    private boolean rightButtonColorSet;
    private boolean rightButtonPaddingSet;
    private boolean highlightColorSet;
    private String  leftButtonText = "LEFT";
    private String  rightButtonText = "RIGHT";
    private Class   leftButtonReceiver;
    private Class   rightButtonReceiver;
    private String  leftButtonAction = "sdk.defaultdialog.click.left";
    private String  rightButtonAction = "sdk.defaultdialog.click.right";



    // 디자인 가이드에 적용할 수 없는 사용자 정의 색상 파라미터 예외처리
    private boolean isValidColor(int color) {
      try {
        Color.parseColor(String.format("#%06X", (0xFFFFFF & color)));
        return true;
      } catch (Exception e) {
        Logger.error( "Unknown color ["+color+"]");
        return false;
      }
    }

    // 디자인 가이드에 적용할 수 없는 사용자 정의 색상 파라미터 예외처리
    private boolean isValidColorString(String color) {
      // Any exception thrown by Color.parseColor, such as for "#12345" or an unknown name, is
      // logged and reported as false instead of propagating.
      try {
        Color.parseColor(color);
        return true;
      } catch (Exception e) {
        Logger.error( "Unknown color ["+color+"]");
        return false;
      }
    }



    /**
     * <pre>
     * DialogConfig 의 코너 스타일을 무엇으로 설정할 것인지에 대해서 설정한다. 
     * </pre>
     * @param cornerStyle : 대화상자의 코너 스타일 형식
     * @return 대화상자의 코너 스타일 set 항목이 셋팅되어 바뀐 DialogConfig 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    private DialogConfigBuilder setCornerStyle(int cornerStyle) {
      // Private, so only code in this file can mark the corner style as set.
      this.cornerStyle = cornerStyle;
      this.cornerStyleSet = true;
      return this;
    }

    /**
     * <pre>
     * Builder 의 지금까지와 기타 set() 함수들을 통해 설정된 값들 기반으로 DialogConfig  객체를 생성해서 반환한다.
     * </pre>.
     *
     * @return 대화상자 빌더에 있는 빌더 설정 변수들을 통해서 셋팅된 DialogConfig 객체를 받아 반환
     */
    public DialogConfig build() {
      // Each call creates a new DialogConfig from the builder's current state. The builder can be
      // reused and changed afterwards.
      return new DialogConfig(this);
    }

    /**
     * <pre>
     * 대화상자의 backgroundColor 값을  셋팅한다.
     * </pre>.
     *
     * @param backgroundColor : 대화상자의 background colour 색을 위한 설정 값
     * @return DialogConfig 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setBackgroundColor(int backgroundColor) {
      // On invalid input the previous value is kept but the flag is cleared. A later bad call
      // therefore cancels an earlier valid one as "set", while the old colour stays in the field.
      // Every colour setter below follows this rule.
      if(isValidColor(backgroundColor)) {
        this.backgroundColor = backgroundColor;
        this.backgroundColorSet = true;
      } else {
        this.backgroundColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     * 대화상자의 background colour 를 HEX colour string 으로 대체할 수 있게 제공한다.
     * </pre>.
     *
     * @param backgroundColor String : 대화상자의 background colour 색을 위한 설정 값
     * @return  DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setBackgroundColor(String backgroundColor) {
      // For example, setBackgroundColor("#FF0000") followed by setBackgroundColor("bad") leaves
      // red stored with backgroundColorSet false.
      if (isValidColorString(backgroundColor)) {
        // The string is parsed a second time after validation. A value with alpha such as
        // "#80FF0000" keeps its alpha.
        this.backgroundColor = Color.parseColor(backgroundColor);
        this.backgroundColorSet = true;
      } else {
        this.backgroundColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     * 해당 대화상자가 취소버튼에 의해 취소가 가능한지 셋팅한다.
     * </pre>.
     *
     * @param cancellable bool : 해당 대화상자가 취소 버튼에 의해 취소 가능한지 셋팅 하기 위한 설정 값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setCancellable(boolean cancellable) {
      // Boolean setters always mark the value as set, even when the value passed equals the
      // default, e.g. setCancellable(true).
      this.cancellable = cancellable;
      this.cancellableSet = true;
      return this;
    }

    /**
     * <pre>
     * 대화상자의 메시지 글자 색을 정수 형으로 셋팅한다.
     * </pre>.
     *
     * @param messageColor int : 대화상자의 메시지 글자 색을 위한 설정 값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setMessageColor(int messageColor) {
      if(isValidColor(messageColor)) {
        this.messageColor = messageColor;
        this.messageColorSet = true;
      } else {
        this.messageColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     * 대화상자의 메시지 글자 색을 HEX colour string 으로 대체할 수 있게 제공한다.
     * </pre>.
     *
     * @param messageColor string : 대화상자의 메시지 글자 색을 위한 설정 값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setMessageColor(String messageColor) {
      if (isValidColorString(messageColor)) {
        this.messageColor = Color.parseColor(messageColor);
        this.messageColorSet = true;
      } else {
        this.messageColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 메시지에 대해 padding 을 셋해준다
     * 해당 값은 dp라는 사전에 정의된 단위로 들어가기 때문에 경우에 따라서
     * 뷰 상황에 맞게 적절한 단위 환산이 필요하다.
     * </pre>
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setMessagePadding(int messagePadding) {
      // Not range checked. Zero or negative paddings are stored as given.
      this.messagePadding = messagePadding;
      this.messagePaddingSet = true;
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자 밖 영역이 투명처리 되어야 하는지 셋팅한다.
     * </pre>
     * @param dimOnOutside : 아래 영역이 희미하게 되어야 하는지에 대한 설정 값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setDimOnOutside(boolean dimOnOutside) {
      this.dimOnOutside = dimOnOutside;
      this.dimOnOutsideSet = true;
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자에 그림자 처리를 해야할 지 셋팅한다.
     * </pre>
     * @param hasShadow : 대화상자에 그림자 처리를 할지에 대한 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setShadow(boolean hasShadow) {
      this.shadow = hasShadow;
      this.shadowSet = true;
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자에 애니메이션 transition 효과가 들어가야 하는지 셋팅한다.
     * </pre>
     * @param hasTransition : 대화상자에 애니메이션 transition 처리를 해야할 지에 대한 설정 값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setTransition(boolean hasTransition) {
      this.transition = hasTransition;
      this.transitionSet = true;
      return this;
    }

    /**
     * <pre>
     *
     * 구분선 colour 에 대한 int 설정 값을 셋팅한다.
     * 디자인 가이드에 적용할 수 없는 사용자 정의 색상 파라미터 예외처리
     * </pre>
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setDividerColor(int dividerColor) {
      if(isValidColor(dividerColor)) {
        this.dividerColor = dividerColor;
        this.dividerColorSet = true;
      } else {
        this.dividerColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 구분선 colour 에 대한 String :hex 설정 값을 셋팅한다.
     * 디자인 가이드에 적용할 수 없는 사용자 정의 색상 파라미터 예외처리
     * </pre>
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setDividerColor(String dividerColor) {
      if (isValidColorString(dividerColor)) {
        this.dividerColor = Color.parseColor(dividerColor);
        this.dividerColorSet = true;
      } else {
        this.dividerColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 왼쪽 버튼에 대해 액션이 셋팅해준다.
     * </pre>
     * @param action : 왼쪽 버튼 클릭 시 호출 될 action 에 대한 설정 값
     *
     * @return DialogConfig 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setLeftButtonAction(String action, Class broadcastReceiver) {
      // Action and receiver are replaced together. A null receiver clears any earlier one, and a
      // null action replaces the default action string. No Set flag is recorded.
      this.leftButtonAction = action;
      this.leftButtonReceiver = broadcastReceiver;

      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 기본 왼쪽 버튼 text 대신 사용자가 지정하는 버튼 text 로 대체하기 위한 설정.
     * </pre>
     * @param leftButtonText : 왼쪽 버튼 스트링 명을 대체하기 위한 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setLeftButtonText(String leftButtonText) {
      // Stored as given. Null or empty replaces "LEFT".
      this.leftButtonText = leftButtonText;

      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 표시되는 왼쪽 버튼 글자 색을 int 형으로 설정값 셋팅한다.
     * </pre>
     * @param leftButtonColor : 왼쪽 버튼 font 글자 색을 대체하기 위한 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setLeftButtonColor(int leftButtonColor) {
      if(isValidColor(leftButtonColor)) {
        this.leftButtonColor = leftButtonColor;
        this.leftButtonColorSet = true;
      } else {
        this.leftButtonColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 표시되는 왼쪽 버튼 글자 색을 String 형으로 설정값 셋팅한다.
     * </pre>
     * @param leftButtonColor : 왼쪽 버튼 font 글자 색을 대체하기 위한 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setLeftButtonColor(String leftButtonColor) {
      if (isValidColorString(leftButtonColor)) {
        this.leftButtonColor = Color.parseColor(leftButtonColor);
        this.leftButtonColorSet = true;
      } else {
        this.leftButtonColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 왼쪽 버튼과 관련한 padding 을 셋팅한다
     * 해당 값은 dp라는 사전에 정의된 Dimension 형태로 들어가기 때문에 경우에 따라서
     * 뷰 상황에 맞게 적절한 단위 환산이 필요하다.
     * </pre>
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setLeftButtonPadding(int leftButtonPadding) {
      // Not range checked, and treated as dp per the doc above.
      this.leftButtonPadding = leftButtonPadding;
      this.leftButtonPaddingSet = true;
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 버튼을 누를때 표시되는 colour 값을 셋팅해 준다.
     * </pre>
     * @param highlightColor : 버튼을 누를때 표시되는 colour 값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setHighlightColor(int highlightColor) {
      if(isValidColor(highlightColor)) {
        this.highlightColor = highlightColor;
        this.highlightColorSet = true;
      } else {
        this.highlightColorSet = false;
      }
      return this;
    }


    /**
     * String form of setHighlightColor, with the same keep-value-and-clear-flag rule on bad input.
     */
    public DialogConfigBuilder setHighlightColor(String highlightColor) {
      if (isValidColorString(highlightColor)) {
        this.highlightColor = Color.parseColor(highlightColor);
        this.highlightColorSet = true;
      } else {
        this.highlightColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 오른쪽 버튼에 대해 클릭 action 을 설정해 준다.
     * </pre>
     * @param action : 오른쪽 버튼 클릭 시 호출 할 action 에 대한 설정 값
     * @return DialogConfig 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setRightButtonAction(String action, Class broadcastReceiver) {
      // Same replace-both rule as setLeftButtonAction.
      this.rightButtonAction = action;
      this.rightButtonReceiver = broadcastReceiver;

      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 기본 오른쪽 버튼 text 의 스트링을 사용자가 지정하는 text 로 대체하기 위한 설정.
     * </pre>
     * @param rightButtonText : 오른쪽 버튼 스트링 텍스트 명을 대체하기 위한 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setRightButtonText(String rightButtonText) {
      // Stored as given. Null or empty replaces "RIGHT".
      this.rightButtonText = rightButtonText;

      return this;
    }


    /**
     * <pre>
     *
     * 대화상자의 [오른쪽 버튼의 스트링 텍스트의 컬러] 를 int 의 argb 변수로 셋팅해 준다.
     * </pre>
     * @param rightButtonColor : 오른쪽 버튼 colour 값을 위한 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setRightButtonColor(int rightButtonColor) {
      if(isValidColor(rightButtonColor)) {
        this.rightButtonColor = rightButtonColor;
        this.rightButtonColorSet = true;
      } else {
        this.rightButtonColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 [오른쪽 버튼의 스트링 텍스트의 컬러] 를 String 의 colour 변수로 셋팅해 준다.
     * </pre>
     * @param rightButtonColor : 오른쪽 버튼 colour 값을 위한 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setRightButtonColor(String rightButtonColor) {
      if (isValidColorString(rightButtonColor)) {
        this.rightButtonColor = Color.parseColor(rightButtonColor);
        this.rightButtonColorSet = true;
      } else {
        this.rightButtonColorSet = false;
      }
      return this;
    }


    /**
     * <pre>
     *
     * 대화상자의 오른쪽 버튼 관련해 padding 을 셋팅한다.
     * 해당 값은 dp라는 사전에 정의된 단위로 들어가기 때문에 경우에 따라서
     * 뷰 상황에 맞게 적절한 단위 환산이 필요하다.
     * </pre>
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setRightButtonPadding(int rightButtonPadding) {
      // Not range checked, and treated as dp per the doc above.
      this.rightButtonPadding = rightButtonPadding;
      this.rightButtonPaddingSet = true;
      return this;
    }

    /**
     * <pre>
     *
     * lock screen에서 보여줄 지에 대한 설정 값 저장
     * </pre>
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setShowOnLockScreen(boolean showOnLockScreen) {
      // The builder default is false, so the dialog stays off the lock screen unless this is
      // called with true.
      this.showOnLockScreen = showOnLockScreen;
      this.showOnLockScreenSet = true;
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 표시되는 로컬 제목 글자 색을 설정한다.
     * </pre>
     * @param titleColor :  제목의 글씨 색 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setTitleColor(int titleColor) {
      if(isValidColor(titleColor)) {
        this.titleColor = titleColor;
        this.titleColorSet = true;
      } else {
        this.titleColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 표시되는 로컬 제목 글자 색을 설정한다.
     * </pre>
     * @param titleColor :  제목의 글씨 색 설정값
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setTitleColor(String titleColor) {
      if (isValidColorString(titleColor)) {
        this.titleColor = Color.parseColor(titleColor);
        this.titleColorSet = true;
      } else {
        this.titleColorSet = false;
      }
      return this;
    }

    /**
     * <pre>
     *
     * 대화상자의 경계와 내부 콘텐츠 사이 간 margin 값을 셋해 여백을 줄 수 있다.
     * 해당 값은 dp라는 사전에 정의된 단위로 들어가기 때문에 경우에 따라서
     * 뷰 상황에 맞게 적절한 단위 환산이 필요하다.
     * </pre>
     * @param margin : 대화상자 경계 여백 설정값(dp)
     * @return DialogConfg 객체에 대한 <DialogConfigBuilder> 형으로 반환
     */
    public DialogConfigBuilder setEdgeMargin(int margin) {
      // Not range checked. Any int, including a negative one, is stored as the margin.
      this.edgeMargin = margin;
      this.edgeMarginSet = true;
      return this;
    }
  }
}
