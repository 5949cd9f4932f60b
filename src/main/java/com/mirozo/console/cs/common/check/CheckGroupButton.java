/*
 * Describes an optional group-header link: its label, its click action, and a predicate that
 * decides whether it appears. By default the predicate shows the link.
 */
package com.mirozo.console.cs.common.check;

import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class CheckGroupButton {

    private String text;

    private Consumer<CheckGroup> onClickBtn;

    private Predicate<CheckGroup> showPredicate = checkGroup -> true;

}
