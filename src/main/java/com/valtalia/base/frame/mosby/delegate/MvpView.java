package com.valtalia.base.frame.mosby.delegate;

/** Marker of the view side of a view / presenter pair. */
public interface MvpView {
}
