/*
 * Static helpers for sound playback, image loading, dp-to-pixel conversion, tone-mark placement,
 * arrow geometry and stroke-data parsing. Every play method stores its new player in the shared
 * player field. playSound frees the previous player first and attaches ReleasePlayerListener.
 * playSequence chains itself through PlaylistListener, which drops one playlist entry per finished
 * clip until the list is empty. Images come either from the assets "Image/" folder or from
 * compiled resources.
 */
package co.jp.seltefen.pinyin.audio;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;

import co.jp.seltefen.pinyin.activity.main.ActionCallback;
import co.jp.seltefen.pinyin.model.Glyph;
import co.jp.seltefen.pinyin.model.Range;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioUtils {

  /**
   * The one shared player that playSound, playSoundThen and playSequence overwrite and stopSound
   * releases and clears.
   */
  public static MediaPlayer player;
  /**
   * Built once, when the class is initialised, from createKeyCodes.
   */
  public static HashMap keyCodes = createKeyCodes();

  public static int dpToPx(Context context, float dp) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. density
    // 1.5 and 5 dp give 7.5 + 0.5 = 8.
    dp = (metrics.density * dp + 0.5F);
    return (int)dp;
  }

  public static int getRawResourceId(Context context, String fileName) {
    String rawName;

    // The test finds ".mp3" anywhere in the name but always cuts the last four characters, so
    // "ma1.mp3" becomes "ma1".
    if (fileName.indexOf(".mp3") != -1) {
      rawName = fileName.substring(0, fileName.length() - 4);
    } else {
      rawName = fileName;
    }

    // getIdentifier returns 0 when no raw resource has that name.
    int id = context.getResources().getIdentifier(rawName, "raw",  context.getPackageName());

    return id;
  }

  /**
   * Finds the vowel that carries the tone mark by checking a, o, e, then "iu" and "ui" (marking
   * the second letter), then i, u and ü. For example, "liu" gives 2, the u, and "xue" gives 2, the
   * e. It returns -1 when no vowel matches.
   */
  public static int findToneIndex(String syllable) {
    int found = syllable.indexOf("a");
    int toneIndex;
    if (found != -1) {
      toneIndex = found;
    } else if ((found = syllable.indexOf("o")) != -1) {
      toneIndex = found;
    } else if ((found = syllable.indexOf("e")) != -1) {
      toneIndex = found;
    } else if ((found = syllable.indexOf("iu")) != -1) {
      toneIndex = found + 1;
    } else if ((found = syllable.indexOf("ui")) != -1) {
      toneIndex = found + 1;
    } else if ((found = syllable.indexOf("i")) != -1) {
      toneIndex = found;
    } else if ((found = syllable.indexOf("u")) != -1) {
      toneIndex = found;
    } else {
      toneIndex = syllable.indexOf("ü");
    }

    return toneIndex;
  }

  public static Bitmap loadAssetBitmap(Context context, String name, BitmapFactory.Options options) {
    Bitmap bitmap = null;
    AssetManager assets = context.getAssets();
    InputStream stream = null;
    try {
      stream = assets.open("Image/" + name);
      bitmap = BitmapFactory.decodeStream(stream, null, options);
    } catch (IOException e) {
      // On a missing or unreadable asset the error is logged and null is returned.
      Log.e("getAssetsImage", e.getMessage());
    } finally {
      // The stream is closed whether or not decoding succeeded.
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          Log.e("getAssetsImage close inputStream", e.getMessage());
        }
      }
    }

    return bitmap;
  }

  // Returns the end point (pushed out to at least 25 from the start) and two points
  // 6 away from the start on either side, perpendicular to the line.
  public static ArrayList computeArrowPoints(PointF from, PointF to) {
    PointF left = new PointF();
    PointF right = new PointF();
    PointF start = new PointF();
    PointF end = new PointF();
    start.x = from.x;
    start.y = from.y;
    end.x = to.x;
    end.y = to.y;
    // Euclidean distance from start to end.
    double length = Math.sqrt(Math.pow(Math.abs(end.y - start.y), 2.0D) + Math.pow(Math.abs(end.x - start.x), 2.0D));
    PointF direction = new PointF();
    direction.x = end.x - start.x;
    direction.y = end.y - start.y;
    // A short segment is stretched along its own direction to length 25, e.g. (0,0)→(3,4) has
    // length 5 and its end moves to (15,20).
    if (length < 25.0D) {
      float newY = direction.y / (float)length * 25.0F + start.y;
      float newX = direction.x / (float)length * 25.0F + start.x;
      end.y = newY;
      end.x = newX;
      length = 25.0D;
      direction.x = end.x - start.x;
      direction.y = end.y - start.y;
    }

    // (offsetX, offsetY) has length 6 and is perpendicular to the direction. Continuing the
    // example, offsetY = 15/25·6 = 3.6 and offsetX = √(36 − 12.96) = 4.8, so left is (4.8, −3.6)
    // and right is (−4.8, 3.6).
    double offsetY = direction.x / length * 6;
    double offsetX = Math.sqrt(Math.pow(6, 2.0D) - Math.pow(offsetY, 2.0D));
    // offsetX is never negative, so flipping offsetY when the line points down keeps the offset at
    // right angles to the direction.
    if (end.y > start.y) {
      offsetY = -offsetY;
    }

    double leftX = start.x + offsetX;
    double leftY = start.y + offsetY;
    double rightY;
    // These branches place right at start minus the left offset, mirroring left through start.
    if (leftY > start.y) {
      rightY = leftY - Math.abs(offsetY) * 2.0D;
    } else {
      rightY = Math.abs(offsetY) * 2.0D + leftY;
    }

    double rightX;
    if (leftX > start.x) {
      rightX = leftX - Math.abs(offsetX) * 2.0D;
    } else {
      rightX = Math.abs(offsetX) * 2.0D + leftX;
    }

    left.x = (float)leftX;
    left.y = (float)leftY;
    right.x = (float)rightX;
    right.y = (float)rightY;
    ArrayList points = new ArrayList();
    // The order is end, left, right.
    points.add(end);
    points.add(left);
    points.add(right);
    return points;
  }

  public static HashMap createKeyCodes() {
    HashMap codes = new HashMap();
    codes.put("a", "124");
    codes.put("b", "101");
    codes.put("c", "120");
    codes.put("d", "105");
    codes.put("e", "126");
    codes.put("f", "104");
    codes.put("g", "109");
    codes.put("h", "111");
    codes.put("i", "127");
    codes.put("j", "112");
    codes.put("k", "110");
    codes.put("l", "108");
    codes.put("m", "103");
    codes.put("n", "107");
    codes.put("o", "125");
    codes.put("p", "102");
    codes.put("q", "113");
    codes.put("r", "118");
    codes.put("s", "121");
    codes.put("t", "106");
    codes.put("u", "128");
    codes.put("v", "129");
    // "v" and "ü" share one code.
    codes.put("ü", "129");
    codes.put("w", "123");
    codes.put("x", "114");
    codes.put("y", "122");
    codes.put("z", "119");
    codes.put("1", "2");
    codes.put("2", "3");
    codes.put("3", "4");
    codes.put("4", "5");
    return codes;
  }

  public static void playSound(Context context, int id) {
    try {
      // Frees the previously shared player before it is replaced.
      AudioUtils.releasePlayer(AudioUtils.player);
      // MediaPlayer.create returns null when the resource cannot be played, and then nothing
      // starts.
      player = MediaPlayer.create(context, id);
      if (AudioUtils.player!=null) {
        try {
          player.prepare();
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
        player.start();
        // The player releases itself when it finishes, but the shared field still refers to it.
        player.setOnCompletionListener(new ReleasePlayerListener());
      }
    } catch (Exception e) {
    }
  }

  public static void playSoundThen(Context context, int id, MediaPlayer.OnCompletionListener listener) {
    try {
      // The caller's listener takes the place of release-on-completion, so the given listener
      // decides what happens to the finished player.
      player = MediaPlayer.create(context, id);
      if (AudioUtils.player!=null) {
        try {
          player.prepare();
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
        player.start();
        player.setOnCompletionListener(listener);
      }
    } catch (Exception e) {
    }
  }

  public static void playSequence(Context context, ArrayList playlist, boolean showColor, ActionCallback listener) {
    int listSize = playlist.size();
    // With an empty list the callback fires only when showColor is true. This is also how a
    // finished sequence ends.
    if (listSize < 1) {
      if (showColor) {
        listener.onSequenceFinished();
      }
      return;
    }
    try {
      // Entries must be Integer resource ids. The list is consumed in place, so the caller's list
      // is empty afterwards.
      player = MediaPlayer.create(context, (Integer) playlist.get(0));
      if (player == null) {
        // A clip that cannot be created is dropped, and the next one starts at once.
        playlist.remove(0);
        playSequence(context, playlist, showColor, listener);
        return;
      }
      try {
        player.prepare();
      } catch (IllegalStateException e) {
      } catch (IOException e) {
      }
      player.start();
      // For [A, B]: A plays, its completion removes A and plays B, and B's completion removes B
      // and reaches the empty-list case.
      player.setOnCompletionListener(new PlaylistListener(playlist, context, showColor, listener));
    } catch (Exception e) {
    }
  }

  public static void releasePlayer(MediaPlayer player) {
    try {
      if(player != null) {
        // Only a playing player is paused and stopped before release. Any exception, for example
        // from a player that was already released, is ignored.
        if (player.isPlaying()) {
          player.pause();
          player.stop();
        }
        player.release();
      }
    } catch (Exception e) {
    }
  }

  public static void stopSound() {
    if (player != null) {
      player.release();
      // Clearing the field lets later calls see that no player is held.
      player = null;
    }
  }

  public static Bitmap loadImage(Context context, String name) {
    return loadAssetBitmap(context, name, null);
  }

  public static Range getImageSize(Context context, int resId) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only dimensions are decoded, no pixels are allocated and decodeResource returns null.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(context.getResources(), resId, options);
    Range result = new Range();
    // Height goes into end and width into start.
    result.end = options.outHeight;
    result.start = options.outWidth;
    return result;
   }

  public static String lowerOrEmpty(String text) {
    String result;
    if (text == null) {
      result = "";
    } else {
      result = text.toLowerCase();
    }

    return result;
  }

  public static ArrayList parseStrokes(String data) {
    ArrayList glyphs = new ArrayList();
    // Entries are separated by "/" and fields by ";". For example, "1.5;2;0/3;4;1" yields two
    // Glyphs. Entries without exactly three fields are skipped, and unparsable numbers throw
    // NumberFormatException.
    String[] entries = data.split("/");

    for(int index = 0; index < entries.length; ++index) {
      String[] fields = entries[index].split(";");
      if (fields.length == 3) {
        glyphs.add(new Glyph(Float.parseFloat(fields[0]), Float.parseFloat(fields[1]),
            Integer.parseInt(fields[2])));
      }
    }

    return glyphs;
  }

}
