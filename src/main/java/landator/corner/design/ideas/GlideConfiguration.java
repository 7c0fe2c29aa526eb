package landator.corner.design.ideas;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 options) {
        options.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
