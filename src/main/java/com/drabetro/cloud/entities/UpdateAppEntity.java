package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * The app update part of the start data.
 */
public class UpdateAppEntity implements Serializable {
}
