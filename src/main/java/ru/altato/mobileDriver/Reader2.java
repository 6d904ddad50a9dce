package ru.altato.mobileDriver;

/**
 * A device as the driver opens and closes it.
 */
public interface Reader2 {
    /**
     * The open state the implementation keeps between open and close.
     */
    boolean isOpen();

    boolean open();

    boolean close();
}
