// Stands in for the IM kit's message-list listener type (io.rong.imkit.widget.adapter.IViewProviderListener); the app only passes it on.
package io.rong.imkit.widget.adapter;

public interface IViewProviderListener<T> {
}
