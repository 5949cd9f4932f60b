/*
 * One page of activation files returned by the lac server for a LacServerActiveFilesParams query;
 * the content list starts empty rather than null.
 */
package com.mirozo.console.cbb.license.lac;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * lac返回的激活文件列表
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class LacServerActiveFilesData {

	private List<LacServerActiveFileResult> content = new ArrayList<>();
}
