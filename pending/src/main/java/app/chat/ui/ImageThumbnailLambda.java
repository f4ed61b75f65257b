/*
 * A suspend lambda that decodes an ImageContent's base64 payload into a Bitmap, or yields null
 * when decoding fails. Both modes decode the same way and differ only in the log tag: mode 0 logs
 * under the input field's pending-thumbnail message, and any other mode logs under the user
 * message bubble's. A call goes through invoke, which calls create to make a fresh copy bound to
 * the given continuation, and then runs invokeSuspend on that copy.
 */
package app.chat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import app.coroutines.util.ComposeHelpers;
import com.lorlarix.osbot.agent.model.ImageContent;
import ed.Unit;
import jd.Continuation;
import kd.CoroutineSingletons;
import ld.SuspendLambda;
import sd.Function2;

public final class ImageThumbnailLambda extends SuspendLambda implements Function2 {
    public final ImageContent image;
    public final int mode;

    /**
     * Any mode other than 0 behaves as mode 1, and create copies it that way.
     */
    public ImageThumbnailLambda(ImageContent imageContent, Continuation continuation, int i) {
        super(2, continuation);
        this.mode = i;
        this.image = imageContent;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        switch (this.mode) {
            case 0:
                return ((ImageThumbnailLambda) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ImageThumbnailLambda) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.mode) {
            case 0:
                return new ImageThumbnailLambda(this.image, continuation, 0);
            default:
                return new ImageThumbnailLambda(this.image, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Bitmap bitmapDecodeByteArray;
        switch (this.mode) {
            case 0:
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ComposeHelpers.throwIfFailure(obj);
                try {
                    // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException,
                    // which the catch below turns into a null result.
                    byte[] base64Data = Base64.decode(this.image.getBase64Data(), 0);
                    // decodeByteArray returns null on its own when the bytes are not a decodable
                    // image, so callers can get null without any log line.
                    bitmapDecodeByteArray = BitmapFactory.decodeByteArray(base64Data, 0, base64Data.length);
                } catch (Exception e) {
                    Log.w("InputField", "Failed to decode pending image thumbnail", e);
                    bitmapDecodeByteArray = null;
                }
                return bitmapDecodeByteArray;
            default:
                CoroutineSingletons suspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ComposeHelpers.throwIfFailure(obj);
                try {
                    byte[] base64Data2 = Base64.decode(this.image.getBase64Data(), 0);
                    bitmapDecodeByteArray = BitmapFactory.decodeByteArray(base64Data2, 0, base64Data2.length);
                } catch (Exception e2) {
                    Log.w("UserMessageBubble", "Failed to decode image", e2);
                    bitmapDecodeByteArray = null;
                }
                return bitmapDecodeByteArray;
        }
    }
}
