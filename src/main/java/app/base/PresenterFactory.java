/*
 * Builds a presenter from a restored state, which may be null.
 */
package app.base;

import java.io.Serializable;

public interface PresenterFactory<P extends Presenter, S extends Serializable> {
  P createPresenter(final S state);
}
