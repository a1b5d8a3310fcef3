/*
 * Keeps a state object for its whole life and a view that is set by attach, which then calls
 * onAttached, and cleared by detach.
 */
package app.base;

import java.io.Serializable;

public abstract class Presenter<V extends PresenterFactory, S extends Serializable> {
  private final S state;
  private V view;

  public Presenter(S state) {
    this.state = state;
  }

  public S getState() {
    return state;
  }

  protected V getView() {
    return this.view;
  }

  public void attach(V view) {
    this.view = view;
    onAttached();
  }

  public void detach() {
    view = null;
  }

  protected abstract void onAttached();
}
