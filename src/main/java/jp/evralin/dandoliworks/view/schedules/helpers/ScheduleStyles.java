/*
 * Maps an integer schedule color code to drawable or color resources used to draw schedules. The
 * codes are the values of ScheduleColor, 1 through 11. Each lookup method compares the code
 * against those values in order and picks the resource for the first match. getCircleDrawable and
 * getTipDrawable load the chosen drawable with no theme and return null for an unknown code, while
 * getOutlineColor returns a color resource id and falls back to colorPrimary. getTipDrawable also
 * takes a TipEnd that selects the shape of the bar piece, and the single instance holds no state.
 */
package jp.evralin.dandoliworks.view.schedules.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import kotlin.NoWhenBranchMatchedException;

import jp.evralin.dandoliworks.R;

public final class ScheduleStyles
{
  /**
   * Shared stateless instance; the private constructor keeps it the only one.
   */
  public static final ScheduleStyles instance = new ScheduleStyles();
  
  private ScheduleStyles() {}
  
  /**
   * Returns the round marker for a color code; for example, 5 matches BROWN and gives
   * circle_brown. Codes outside 1 to 11, such as 0 or 12, return null, so callers must handle a
   * missing drawable.
   */
  public final Drawable getCircleDrawable(int paramInt, Context paramContext)
  {
    Resources localResources = paramContext.getResources();
    int drawableId;
    if (paramInt == ScheduleStyles.ScheduleColor.LIGHT_BLUE.getValue()) {
      drawableId = R.drawable.circle_lightblue;
    } else if (paramInt == ScheduleStyles.ScheduleColor.NAVY.getValue()) {
      drawableId = R.drawable.circle_navy;
    } else if (paramInt == ScheduleStyles.ScheduleColor.GREEN.getValue()) {
      drawableId = R.drawable.circle_green;
    } else if (paramInt == ScheduleStyles.ScheduleColor.JADE.getValue()) {
      drawableId = R.drawable.circle_jade;
    } else if (paramInt == ScheduleStyles.ScheduleColor.BROWN.getValue()) {
      drawableId = R.drawable.circle_brown;
    } else if (paramInt == ScheduleStyles.ScheduleColor.MARIGOLD.getValue()) {
      drawableId = R.drawable.circle_marigold;
    } else if (paramInt == ScheduleStyles.ScheduleColor.RED.getValue()) {
      drawableId = R.drawable.circle_red;
    } else if (paramInt == ScheduleStyles.ScheduleColor.PINK.getValue()) {
      drawableId = R.drawable.circle_pink;
    } else if (paramInt == ScheduleStyles.ScheduleColor.PURPLE.getValue()) {
      drawableId = R.drawable.circle_purple;
    } else if (paramInt == ScheduleStyles.ScheduleColor.BLUE.getValue()) {
      drawableId = R.drawable.circle_blue;
    } else {
      // GRAY is tested last, and its negated test returns early, so unknown codes reach null
      // without drawableId ever being assigned.
      if (paramInt != ScheduleStyles.ScheduleColor.GRAY.getValue()) {
        return null;
      }
      drawableId = R.drawable.circle_gray;
    }
    // The null theme argument loads the drawable without resolving any theme attributes.
    return ResourcesCompat.getDrawable(localResources, drawableId, null);
  }
  
  /**
   * Returns a color resource id, not a resolved ARGB value, so callers still have to resolve it
   * through Resources or ContextCompat before drawing. Example: code 7 matches RED and returns
   * scheduleRedOutLine.
   */
  public final int getOutlineColor(int paramInt)
  {
    if (paramInt == ScheduleStyles.ScheduleColor.LIGHT_BLUE.getValue()) {
      return R.color.scheduleLightBlueOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.NAVY.getValue()) {
      return R.color.scheduleNavyOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.GREEN.getValue()) {
      return R.color.scheduleGreenOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.JADE.getValue()) {
      return R.color.scheduleJadeOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.BROWN.getValue()) {
      return R.color.scheduleBrownOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.MARIGOLD.getValue()) {
      return R.color.scheduleMarigoldOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.RED.getValue()) {
      return R.color.scheduleRedOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.PINK.getValue()) {
      return R.color.schedulePinkOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.PURPLE.getValue()) {
      return R.color.schedulePurpleOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.BLUE.getValue()) {
      return R.color.scheduleBlueOutLine;
    } else if (paramInt == ScheduleStyles.ScheduleColor.GRAY.getValue()) {
      return R.color.scheduleGrayOutLine;
    }
    // Unlike the drawable lookups, an unknown code such as 0 does not give null; it falls back to
    // the primary color resource.
    return R.color.colorPrimary;
  }
  
  /**
   * Picks the bar piece for a color code in two steps. First, the TipEnd selects the shape family:
   * TIP gives the _left pieces, END the _right, MIDDLE the _middle, ONLY_LINE the _line and ONE
   * the _one. Then the color chain inside that case picks the color. Example: code 3 with END
   * gives square_green_right. Each break leaves the switch to load the chosen id below, while an
   * unknown color returns null from inside its case.
   */
  public final Drawable getTipDrawable(int paramInt, Context paramContext, ScheduleStyles.TipEnd paramTipEnd)
  {
    Resources localResources = paramContext.getResources();
    int drawableId;
    // Switching on a null paramTipEnd throws NullPointerException, as a Java switch does for a
    // null enum value.
    switch (paramTipEnd)
    {
    case TIP: 
      if (paramInt == ScheduleStyles.ScheduleColor.LIGHT_BLUE.getValue()) {
        drawableId = R.drawable.square_lightblue_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.NAVY.getValue()) {
        drawableId = R.drawable.square_navy_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GREEN.getValue()) {
        drawableId = R.drawable.square_green_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.JADE.getValue()) {
        drawableId = R.drawable.square_jade_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BROWN.getValue()) {
        drawableId = R.drawable.square_brown_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.MARIGOLD.getValue()) {
        drawableId = R.drawable.square_marigold_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.RED.getValue()) {
        drawableId = R.drawable.square_red_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PINK.getValue()) {
        drawableId = R.drawable.square_pink_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PURPLE.getValue()) {
        drawableId = R.drawable.square_purple_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BLUE.getValue()) {
        drawableId = R.drawable.square_blue_left;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GRAY.getValue()) {
        drawableId = R.drawable.square_gray_left;
        break;
      }
      // No color matched for TIP, so there is no id to load and null is returned straight away.
      return null;
    case END: 
      if (paramInt == ScheduleStyles.ScheduleColor.LIGHT_BLUE.getValue()) {
        drawableId = R.drawable.square_lightblue_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.NAVY.getValue()) {
        drawableId = R.drawable.square_navy_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GREEN.getValue()) {
        drawableId = R.drawable.square_green_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.JADE.getValue()) {
        drawableId = R.drawable.square_jade_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BROWN.getValue()) {
        drawableId = R.drawable.square_brown_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.MARIGOLD.getValue()) {
        drawableId = R.drawable.square_marigold_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.RED.getValue()) {
        drawableId = R.drawable.square_red_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PINK.getValue()) {
        drawableId = R.drawable.square_pink_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PURPLE.getValue()) {
        drawableId = R.drawable.square_purple_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BLUE.getValue()) {
        drawableId = R.drawable.square_blue_right;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GRAY.getValue()) {
        drawableId = R.drawable.square_gray_right;
        break;
      }
      return null;
    case MIDDLE: 
      if (paramInt == ScheduleStyles.ScheduleColor.LIGHT_BLUE.getValue()) {
        drawableId = R.drawable.square_lightblue_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.NAVY.getValue()) {
        drawableId = R.drawable.square_navy_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GREEN.getValue()) {
        drawableId = R.drawable.square_green_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.JADE.getValue()) {
        drawableId = R.drawable.square_jade_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BROWN.getValue()) {
        drawableId = R.drawable.square_brown_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.MARIGOLD.getValue()) {
        drawableId = R.drawable.square_marigold_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.RED.getValue()) {
        drawableId = R.drawable.square_red_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PINK.getValue()) {
        drawableId = R.drawable.square_pink_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PURPLE.getValue()) {
        drawableId = R.drawable.square_purple_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BLUE.getValue()) {
        drawableId = R.drawable.square_blue_middle;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GRAY.getValue()) {
        drawableId = R.drawable.square_gray_middle;
        break;
      }
      return null;
    case ONLY_LINE: 
      if (paramInt == ScheduleStyles.ScheduleColor.LIGHT_BLUE.getValue()) {
        drawableId = R.drawable.square_lightblue_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.NAVY.getValue()) {
        drawableId = R.drawable.square_navy_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GREEN.getValue()) {
        drawableId = R.drawable.square_green_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.JADE.getValue()) {
        drawableId = R.drawable.square_jade_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BROWN.getValue()) {
        drawableId = R.drawable.square_brown_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.MARIGOLD.getValue()) {
        drawableId = R.drawable.square_marigold_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.RED.getValue()) {
        drawableId = R.drawable.square_red_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PINK.getValue()) {
        drawableId = R.drawable.square_pink_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PURPLE.getValue()) {
        drawableId = R.drawable.square_purple_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BLUE.getValue()) {
        drawableId = R.drawable.square_blue_line;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GRAY.getValue()) {
        drawableId = R.drawable.square_gray_line;
        break;
      }
      return null;
    // ONE selects the _one variant of each color. As in every case here, the colors are tested in
    // the same order as in getCircleDrawable and getOutlineColor.
    case ONE: 
      if (paramInt == ScheduleStyles.ScheduleColor.LIGHT_BLUE.getValue()) {
        drawableId = R.drawable.square_lightblue_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.NAVY.getValue()) {
        drawableId = R.drawable.square_navy_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GREEN.getValue()) {
        drawableId = R.drawable.square_green_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.JADE.getValue()) {
        drawableId = R.drawable.square_jade_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BROWN.getValue()) {
        drawableId = R.drawable.square_brown_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.MARIGOLD.getValue()) {
        drawableId = R.drawable.square_marigold_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.RED.getValue()) {
        drawableId = R.drawable.square_red_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PINK.getValue()) {
        drawableId = R.drawable.square_pink_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.PURPLE.getValue()) {
        drawableId = R.drawable.square_purple_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.BLUE.getValue()) {
        drawableId = R.drawable.square_blue_one;
        break;
      }
      if (paramInt == ScheduleStyles.ScheduleColor.GRAY.getValue()) {
        drawableId = R.drawable.square_gray_one;
        break;
      }
      return null;
    // Unreachable with the five TipEnd constants, since each one has a case. A constant added to
    // TipEnd without a case here would throw at run time.
    default: 
      throw new NoWhenBranchMatchedException();
    }
    // drawableId is assigned on every path that reaches here, because each case either breaks
    // right after assigning it or returns.
    return ResourcesCompat.getDrawable(localResources, drawableId, null);
  }
  
  /**
   * The integer codes that callers pass to the lookup methods. Changing a value changes which
   * resource every lookup returns for that code, and if two constants shared a value, the one
   * tested earlier in each chain would win.
   */
  public static enum ScheduleColor
  {
    LIGHT_BLUE(1),
    NAVY(2),
    GREEN(3),
    JADE(4),
    BROWN(5),
    MARIGOLD(6),
    RED(7),
    PINK(8),
    PURPLE(9),
    BLUE(10),
    GRAY(11);
    
    private final int value;
    
    private ScheduleColor(int paramInt)
    {
      this.value = paramInt;
    }
    
    public final int getValue()
    {
      return this.value;
    }
  }
  
  /**
   * Names the five bar shapes getTipDrawable can return. The lookups select by constant, not by
   * ordinal, so reordering the constants does not change any result.
   */
  public static enum TipEnd
  {
    TIP,
    END,
    MIDDLE,
    ONLY_LINE,
    ONE;
    
    private TipEnd() {}
  }
}
