/*
 * Stand-in for the base data library (com.ailk.common.data, not served by any registry): a list
 * of records.
 */
package com.ailk.common.data;

import java.util.List;

public interface IDataset extends List<Object> {
}
