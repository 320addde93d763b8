package com.ralrolin.biz.model.property;

import java.io.Serializable;

/**
 * The ad payload of AdModelResult; no reader takes fields from it.
 */
public class AdModel implements Serializable {
}
