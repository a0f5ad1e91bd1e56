package app.tagged;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.recyclerview.widget.j;
import androidx.recyclerview.widget.p0_2;
import app.util.TaggedHolder;
import app.util.TimeUtils;
import com.bumptech.glide.o_2;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import app.epg.DaySelectorAdapter;
import app.epg.FilmsAdapter;
import app.epg.ProgramListAdapter;
import app.epg.SwitchRunnable;
import app.epg.TypedDelegate;
import h8.f_2;
import i.h0_2;
import i.v_2;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import n.i_2;
import o.v2_2;
import o3.h_2;
import v0.s0_2;
import v0.s1_2;

/**
 * Library kinds of MultiWrapper, a second declaration of app.tagged.MultiWrapper that stays out of
 * the build: R8 merged these library lambdas into the class (leanback PlaybackSupportFragment key and
 * DetailsSupportFragment focus steps, SwipeDismissBehavior's dismiss, a ByteBuffer reader, the action
 * menu presenter callbacks, the connectivity-manager supplier, Tink's provider lookup, window-insets
 * and Gson EnumMap constructors, WorkManager Data conversion, RxJava's fromAction, Lottie's network
 * cache). They use package-private or internal members of those libraries, which run these steps
 * themselves; no app code creates these kinds. app/tagged/MultiWrapper.java is the copy the build
 * compiles (premium callbacks of kinds 12, 14, 15 and the TV programme list, films preload, splitter).
 */
final class MultiWrapper implements androidx.leanback.app.x_2, androidx.leanback.widget.l_2, androidx.leanback.widget.GridKeyPreHandler, androidx.leanback.widget.i0_2, q5.g_2,
        com.google.gson.internal.l_2, e5.m_2, w0.n_2, app.util.PremiumCallback, v0.t_2, o.w0_2, n.i_2, i9.k_2, m7.g_2 {
    public final int kind;
    public Object target;
    private final void reset() { }
    private final void release() { }

    public MultiWrapper(int kind) {
        this.kind = kind;
    }

    public MultiWrapper(Object value, int kind) {
        this.kind = kind;
        this.target = value;
    }

    @Override
    public boolean interceptKey(final KeyEvent event) {
        return ((androidx.leanback.app.PlaybackSupportFragment) this.target).n(event);
    }

    @Override public boolean c(final View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.target;
        int rtl = 0;
        if(behavior.w(view)) {
            WeakHashMap viewMap = s0_2.a;
            if(view.getLayoutDirection() == 1) {
                rtl = 1;
            }
            int direction = behavior.e;
            // The view is pushed one full width off screen. The side follows the swipe direction
            // flipped by layout direction: direction 0 in RTL or 1 in LTR goes left, otherwise
            // right.
            view.offsetLeftAndRight(direction == 0 && rtl != 0 || direction == 1 && rtl == 0 ? -view.getWidth() : view.getWidth());
            view.setAlpha(0f);
            e7.c_2 listener = behavior.b;
            if(listener != null) {
                ((DismissCallback)listener).hideView(view);
            }

            // true only when the behavior accepts this view. Otherwise nothing is moved or faded.
            return true;

        }

        return false;
    }

    @Override public long d(final long count) {
        ByteBuffer buffer = (ByteBuffer) this.target;
        // min against remaining() fits in an int, so the cast cannot overflow. With 10 bytes
        // remaining and count 25, it skips and returns 10.
        int skipped = (int) Math.min(((Buffer)buffer).remaining(), count);
        buffer.position(buffer.position() + skipped);
        return (long)skipped;
    }

    @Override public int e() throws e5.l_2 {
        // Reads an unsigned big-endian 16-bit value; Java evaluates the left f() first. Bytes
        // 0x12, 0x34 give 0x1234 (4660). With one byte left, that byte is consumed before the
        // second read throws.
        return this.f() << 8 | this.f();
    }

    @Override public short f() throws e5.l_2 {
        ByteBuffer buffer = (ByteBuffer) this.target;
        if(buffer.remaining() < 1) {
            throw new e5.l_2();
        }

        // The mask yields 0..255, so a stored byte of -1 reads as 255.
        return ((short)(buffer.get() & 255));
    }

    @Override public boolean g(final n.k_2 menu, final MenuItem item) {
        switch(this.kind) {
            // Kind 20 never handles menu item clicks.
            case 20: {
                return false;
            }
        }

        o.m_2 listener = ((ActionMenuView) this.target).D;
        boolean handled = false;
        if(listener != null) {
            Toolbar toolbar = (Toolbar) ((TaggedHolder) listener).target;
            boolean consumed;
            // Items handled by J are not passed on to the click listener.
            if(toolbar.J.a(item)) {
                consumed = true;
            }
            else {
                v2_2 clickListener = toolbar.L;
                consumed = clickListener != null ? ((h0_2) ((TypedDelegate) clickListener).target).b.a.onMenuItemSelected(0, item) : false;
            }
            if(consumed) {
                handled = true;
            }
        }

        return handled;
    }

    @Override public Object get() {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        return ((ConnectivityManager)((Context)this.target).getSystemService("connectivity"));
    }

    @Override public int h(int len, final byte[] buff) {
        ByteBuffer buffer = (ByteBuffer) this.target;
        len = Math.min(len, buffer.remaining());
        // An exhausted buffer returns -1, stream style. A requested length of 0 also returns -1.
        if(len == 0) {
            return -1;
        }

        buffer.get(buff, 0, len);
        return len;
    }

    @Override public View l(int direction, final View focused) {
        DetailsSupportFragment fragment = (DetailsSupportFragment) this.target;
        if(fragment.Q.b != null && fragment.Q.b.hasFocus()) {
            // While Q.b holds focus, only direction 33 may leave it, and only toward a focusable
            // c.
            if(direction != 33) {
                return focused;
            }
            if(fragment.c != null && fragment.c.hasFocusable()) {
                return fragment.c;
            }
        }
        else {
            // From inside c, only direction 130 jumps to Q.b. Every other case keeps the current
            // focus.
            if(fragment.c != null && fragment.c.hasFocus() && direction == 130) {
                if(fragment.Q.b != null) {
                    return fragment.Q.b;
                }

            }
        }

        return focused;
    }

    /**
     * Passes only for an empty list; any element makes it throw.
     */
    public static void checkEmpty(List list) {
        Iterator iterator = list.iterator();
        if(iterator.hasNext()) {
            throw j.i(iterator);
        }
    }

    @Override public Object m(String algorithm) throws GeneralSecurityException {
        // Providers are tried in this fixed order. Any not installed return null and are skipped.
        Iterator providers = new ArrayList(Arrays.asList(new Provider[]{Security.getProvider("GmsCore_OpenSSL"), Security.getProvider("AndroidOpenSSL"), Security.getProvider("Conscrypt")})).iterator();
        Exception firstError = null;

        Provider provider;
        Exception error;
        while(providers.hasNext()) {
            provider = (Provider)providers.next();
            if (provider != null) {
                try {
                    Object engine = ((i9.m_2) this.target).b(algorithm, provider);
                    // The first provider that builds the engine wins; later ones are never asked.
                    return engine;
                } catch (Exception caught) {
                    error = caught;
                    if (firstError == null) {
                        firstError = error;
                    }
                }
            }
        }

        // The cause is the first failure, not the last. It is null when none of the providers is
        // installed.
        throw new GeneralSecurityException("No good Provider found.", firstError);
    }

    @Override public void n(final n.k_2 menu) {
        switch(this.kind) {
            case 20: {
                h0_2 actionBar = (h0_2) this.target;
                boolean showing = actionBar.a.a.q();
                v_2 callback = actionBar.b;
                // If q() reports the panel showing, the menu closes; otherwise it opens only when
                // onPreparePanel agrees.
                if(showing) {
                    callback.onPanelClosed(108, menu);
                }
                else if(callback.onPreparePanel(0, null, menu)) {
                    callback.onMenuOpened(108, menu);
                }
                return;
            }
            default: {
                i_2 callback = ((ActionMenuView) this.target).y;
                if(callback != null) {
                    callback.n(menu);
                }

                return;
            }
        }
    }

    @Override public s1_2 o(final View view, final s1_2 insets) {
        int value = insets.a();
        f_2 holder = (f_2) this.target;
        holder.m = value;
        holder.n = insets.b();
        holder.o = insets.c();
        // The three inset values are stored before e() runs. The insets are returned unchanged.
        holder.e();
        return insets;
    }

    @Override
    public Object p() {
        Type type = (Type) this.target;
        // Needs a parameterized type such as EnumMap<Color, String>. A raw EnumMap, or a key given
        // as a type variable or wildcard, is rejected.
        if(!(type instanceof ParameterizedType)) {
            throw new com.google.gson.d_2("Invalid EnumMap type: " + type.toString());
        }

        Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if(!(keyType instanceof Class)) {
            throw new com.google.gson.d_2("Invalid EnumMap type: " + type.toString());
        }

        return new EnumMap(((Class)keyType));
    }

    public File getNetworkCacheDir() {
        c4.d_2 provider = (c4.d_2) this.target;
        File dir = new File(provider.a.getCacheDir(), "lottie_network_cache");
        // A plain file with the directory's name is removed so the directory can be created in its
        // place.
        if(dir.isFile()) {
            dir.delete();
        }

        if(!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public void putAllConverted(final HashMap values) {
        for(Map.Entry entry: (Set<Map.Entry>) values.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            HashMap converted = (HashMap) this.target;
            // Null values are kept as null entries, not dropped.
            if(value == null) {
                converted.put(key, null);
            }
            else {
                Class type = value.getClass();
                // Boxed scalars, strings and their object arrays pass through unchanged.
                if(type != Boolean.class && type != Byte.class && type != Integer.class && type != Long.class && type != Float.class && type != Double.class && type
                        != String.class && type != Boolean[].class && type != Byte[].class && type != Integer[].class && type != Long[].class && type != Float
                        [].class && type != Double[].class && type != String[].class) {
                    // Primitive arrays are copied into boxed arrays of the same length, e.g.
                    // int[]{1,2} becomes Integer[]{1,2}.
                    if(type == boolean[].class) {
                        boolean[] array = (boolean[]) value;
                        String tag = h_2.b;
                        Boolean[] boxed = new Boolean[array.length];
                        for(int index = 0; index < array.length; index++) {
                            boxed[index] = array[index];
                        }
                        converted.put(key, ((Object[])boxed));
                    }
                    else if(type == byte[].class) {
                        byte[] array = (byte[]) value;
                        String tag = h_2.b;
                        Byte[] boxed = new Byte[array.length];
                        for(int index = 0; index < array.length; index++) {
                            boxed[index] = array[index];
                        }
                        converted.put(key, ((Object[])boxed));
                    }
                    else if(type == int[].class) {
                        int[] array = (int[]) value;
                        String tag = h_2.b;
                        Integer[] boxed = new Integer[array.length];
                        for(int index = 0; index < array.length; index++) {
                            boxed[index] = array[index];
                        }
                        converted.put(key, ((Object[])boxed));
                    }
                    else if(type == long[].class) {
                        long[] array = (long[]) value;
                        String tag = h_2.b;
                        Long[] boxed = new Long[array.length];
                        for(int index = 0; index < array.length; index++) {
                            boxed[index] = array[index];
                        }
                        converted.put(key, ((Object[])boxed));
                    }
                    else if(type == float[].class) {
                        float[] array = (float[]) value;
                        String tag = h_2.b;
                        Float[] boxed = new Float[array.length];
                        for(int index = 0; index < array.length; index++) {
                            boxed[index] = array[index];
                        }
                        converted.put(key, ((Object[])boxed));
                    }
                    else {
                        if(type != double[].class) {
                            // Any other type aborts the loop, and entries already copied stay in
                            // target.
                            throw new IllegalArgumentException("Key " + key + " has invalid type " + type);
                        }

                        double[] array = (double[]) value;
                        String tag = h_2.b;
                        Double[] boxed = new Double[array.length];
                        for(int index = 0; index < array.length; index++) {
                            boxed[index] = array[index];
                        }
                        converted.put(key, ((Object[])boxed));
                    }
                }
                else {
                    converted.put(key, value);
                }
            }
        }
    }

    public void runAndNotify(final tb.a_2 observer) {
        androidx.emoji2.text.o_2 emptyAction = zb.a_2.a;
        vb.c_2 disposable = new vb.d_2(emptyAction);
        // The disposable is handed over before run(), so the observer can cancel while the action
        // is running.
        observer.b(disposable);
        try {
            ((xb.a_2) this.target).run();
        }
        catch(Throwable error) {
            com.bumptech.glide.d_2.x(error);
            // After cancellation the error is not delivered to the observer but passed to r
            // instead.
            if(!disposable.b()) {
                observer.onError(error);
                return;
            }
            com.bumptech.glide.d_2.r(error);
            return;
        }
        // Completion is reported only if the observer has not cancelled.
        if(!disposable.b()) {
            observer.onComplete();
        }

    }

    public File writeToCache(final String url, final InputStream stream, final FocusChangeListener extension) throws IOException {
        // The name is always built with the temporary flag, so the written file carries ".temp"
        // before the extension.
        String fileName = cacheFileName(url, extension, true);
        File file = new File(this.getNetworkCacheDir(), fileName);
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while(true) {
                    int read = stream.read(buffer);
                    if(read == -1) {
                        break;
                    }

                    output.write(buffer, 0, read);
                }

                output.flush();
            }
            finally {
                output.close();
            }
        }
        finally {
            stream.close();
        }

        return file;
    }

    public static String cacheFileName(String url, final FocusChangeListener extension, final boolean temporary) {
        String suffix = extension.extension;
        if(temporary) {
            suffix = ".temp".concat(suffix);
        }

        url = url.replaceAll("\\W+", "");
        // The name budget shrinks by the suffix length. For example, a 10-character suffix such as
        // ".temp.json" leaves 232 characters for the URL part.
        int maxLength = 242 - suffix.length();
        if(url.length() > maxLength) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            }
            catch(NoSuchAlgorithmException unused_ex) {
                // Without MD5, the name falls back to plain truncation to the same budget.
                url = url.substring(0, maxLength);
                return j.n("lottie_cache_", url, suffix);
            }

            // Only ASCII remains after stripping, so the default charset used by getBytes does not
            // change the digest.
            byte[] hash = digest.digest(url.getBytes());
            StringBuilder builder = new StringBuilder();
            int index;
            for(index = 0; index < hash.length; ++index) {
                // Two lowercase hex digits per byte: a 16-byte MD5 gives a 32-character name, well
                // under any budget.
                builder.append(String.format("%02x", Byte.valueOf(hash[index])));
            }

            url = builder.toString();
        }

        return j.n("lottie_cache_", url, suffix);
    }
}
