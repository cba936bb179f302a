package animation;

import androidx.activity.l_2;

public final class NoOpBackCallback extends l_2 {
  public NoOpBackCallback() {
    super(true);
  }

  @Override
  public final void a() {
    // no-op
  }
}
