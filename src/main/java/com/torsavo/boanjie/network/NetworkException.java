/*
 * IOException subtype that adds no fields or constructors.
 */
package com.torsavo.boanjie.network;

import java.io.IOException;

public class NetworkException extends IOException {
}
