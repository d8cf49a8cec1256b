package com.branoro.transfer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The course of one transfer: R is the request, I the state it reports. */
public interface TransferListener<R, I> {
    void onStart(@NotNull R request, @Nullable I info);

    void onProcess(@NotNull R request, @Nullable I info);

    void onSuccess(@NotNull R request, @Nullable I info);

    void onFail(@NotNull R request, @Nullable Throwable t);

    void onCancel(@NotNull R request);
}
