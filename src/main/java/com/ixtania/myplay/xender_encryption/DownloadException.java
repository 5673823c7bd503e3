/*
 * An IOException subtype that carries no message or cause.
 */
package com.ixtania.myplay.xender_encryption;

import java.io.IOException;

public class DownloadException extends IOException {

    public DownloadException() {

    }

}
