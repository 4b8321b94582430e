package com.taltatia.mortar;

/**
 * Java backports utility class.
 */
public final /* synthetic */ class SuperWall$$ExternalSyntheticBackport0 {
}
