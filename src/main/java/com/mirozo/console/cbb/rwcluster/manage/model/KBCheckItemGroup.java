/*
 * Titled group of KBCheckItem entries; its list starts empty rather than null, so items can be
 * added at once.
 */
package com.mirozo.console.cbb.rwcluster.manage.model;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Type : com.mirozo.console.cbb.rwcluster.manage.model.KBCheckItemGroup
 */
@Data
public class KBCheckItemGroup {

    private String title;

    private List<KBCheckItem> checkItems = new ArrayList<>();

}
