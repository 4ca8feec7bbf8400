/*
 * Shows one task's details as a two-column list, and lets the user step to the neighbouring task
 * or start navigation. The launching intent supplies the task's XML, the task's value, its index
 * and the full ordered array of task values. onCreate reads a fixed set of tags from the XML into
 * the parallel title and value lists and the coordinate fields, then initInfo binds those lists to
 * the screen. Previous and next fetch the neighbouring task's XML through Common and MyGpsUrl.
 * They relaunch this same activity with the same four extras keys and finish the current instance.
 * Navigation sends the start, current and end coordinates, all as strings, to
 * TaskDetailNavigation.
 */
package com.zalravex.wodegps;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.zalravex.wodegps.util.Common;
import com.zalravex.wodegps.util.Memory;
import com.zalravex.wodegps.util.MyGpsUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 查看任务的详细信息
 * 
 */
public class TaskDetail extends ListActivity {

	private Button btnPrev;
	private Button btnNext;
	private Button btnClose;
	private Button btnNavigation;

	/**
	 * Index into taskValues of the task being shown, taken from the "currentPosition" extra. The
	 * previous and next handlers step it by exactly one and pass it on, rather than searching
	 * taskValues for the current value.
	 */
	private int currentPosition;
	/**
	 * The full ordered array of task values, passed unchanged to every relaunched instance so that
	 * previous and next keep working across screens.
	 */
	private String[] taskValues;
	private String info = "";

	/**
	 * Row titles, kept parallel to list_value. Every branch that adds to one list adds exactly one
	 * entry to the other, so index i in both lists describes the same row. initInfo relies on
	 * this.
	 */
	private ArrayList<String> list_item = new ArrayList<String>();

	/**
	 * Row values, index-aligned with list_item. An empty string stands for a row whose text had no
	 * value part.
	 */
	private ArrayList<String> list_value = new ArrayList<String>();

	/**
	 * Fallback start and end coordinates, used only when the matching tag is absent. A present but
	 * blank tag overwrites them with "", which later disables navigation.
	 */
	private String firstLat = "38.050186";
	private String firstLon = "114.578739";
	private String endLat = "39.050186";
	private String endLon = "115.578739";

	/**
	 * The shown task's value. It is compared with the first and last entries of taskValues to
	 * decide which stepping buttons stay enabled.
	 */
	private String currentTaskValue = "";

	/**
	 * Adapter rows, one map per list index, keyed by "ItemTitle" and "ItemValue".
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;

	/**
	 * The whole setup runs inside one try block. Any exception, such as missing extras, is printed
	 * and ends setup at that point. The click listeners are installed before the extras are read,
	 * but they only read the fields when clicked, so by then the fields are filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.taskdetail);

			btnPrev = (Button) TaskDetail.this
					.findViewById(R.id.TaskDetail_btnPrev);
			btnNext = (Button) TaskDetail.this
					.findViewById(R.id.TaskDetail_btnNext);
			btnClose = (Button) TaskDetail.this
					.findViewById(R.id.TaskDetail_btnClose);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			btnNavigation = (Button) TaskDetail.this
					.findViewById(R.id.TaskDetail_btnNavigation);

			// The current position is read from Memory at click time, not at creation. Its E6
			// integers are divided by 1E6 to get degrees, so a latitude of 38050186 becomes
			// "38.050186".
			btnNavigation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle_navigation = new Bundle();
					bundle_navigation.putString("FirstLat", firstLat);
					bundle_navigation.putString("FirstLon", firstLon);
					bundle_navigation.putString("CurLat", String.valueOf(
							Memory.currentGeoPoint.getLatitudeE6() / 1E6));
					bundle_navigation.putString("CurLon", String.valueOf(
							Memory.currentGeoPoint.getLongitudeE6() / 1E6));
					bundle_navigation.putString("EndLat", endLat);
					bundle_navigation.putString("EndLon", endLon);

					Intent intent_navigation = new Intent();
					intent_navigation.setClass(TaskDetail.this,
							TaskDetailNavigation.class);
					intent_navigation.putExtras(bundle_navigation);

					startActivity(intent_navigation);
				}
			});

			// Steps back one index. This relies on the button being disabled on the first entry;
			// otherwise position would be -1 and indexing the array would throw inside the click
			// handler, outside onCreate's try block.
			btnPrev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = currentPosition - 1;
					String taskValue = taskValues[position];
					String recievexml = Common
							.activityVisitInternetReturnXML(
									TaskDetail.this,
									MyGpsUrl.getTaskDetail(Memory.phoneID,
											taskValue), null, null, true);
					// An empty reply means the fetch produced nothing usable. The screen then
					// stays as it is and no new instance is started.
					if (!recievexml.equals("")) {
						Intent intent_TaskDetail = new Intent();
						intent_TaskDetail.setClass(TaskDetail.this,
								TaskDetail.class);

						Bundle bundle = new Bundle();
						bundle.putString("xml", recievexml);
						bundle.putString("currentTaskValue", taskValue);
						bundle.putInt("currentPosition", position);
						bundle.putStringArray("taskValues", taskValues);
						intent_TaskDetail.putExtras(bundle);
						// The current instance finishes before the replacement starts, so only one
						// detail screen stays on the back stack. The replacement gets the same
						// taskValues and the new index.
						finish();
						startActivity(intent_TaskDetail);
					}
				}
			});

			// Mirror of the previous handler with position + 1. It relies on the button being
			// disabled on the last entry. Here startActivity runs before finish(), but the outcome
			// is the same single replacement screen.
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = currentPosition + 1;
					String taskValue = taskValues[position];
					String recievexml = Common
							.activityVisitInternetReturnXML(
									TaskDetail.this,
									MyGpsUrl.getTaskDetail(Memory.phoneID,
											taskValue), null, null, true);
					if (!recievexml.equals("")) {
						Intent intent_TaskDetail = new Intent();
						intent_TaskDetail.setClass(TaskDetail.this,
								TaskDetail.class);

						Bundle bundle = new Bundle();
						bundle.putString("xml", recievexml);
						bundle.putString("currentTaskValue", taskValue);
						bundle.putInt("currentPosition", position);
						bundle.putStringArray("taskValues", taskValues);
						intent_TaskDetail.putExtras(bundle);

						startActivity(intent_TaskDetail);
						finish();
					}
				}
			});

			// getExtras may return null when the intent carries no extras. The getString call on
			// the next line would then throw, and the catch at the end of onCreate stops all
			// further setup.
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			String xml = bundle.getString("xml");
			currentTaskValue = bundle.getString("currentTaskValue");
			taskValues = bundle.getStringArray("taskValues");
			currentPosition = bundle.getInt("currentPosition");

			// The buttons are chosen by comparing values, not by currentPosition. For taskValues
			// {"a","b"} with current "a", only previous is disabled. A one-element array disables
			// both. Duplicate values can disable a button in the middle of the list.
			if (taskValues[0].equals(currentTaskValue)) {
				// 第一条信息
				btnPrev.setEnabled(false);
			}
			if (taskValues[taskValues.length - 1]
					.equals(currentTaskValue)) {
				// 最后一条信息
				btnNext.setEnabled(false);
			}

			// 节点可能不存在，所以解析前先判断其是否存在，不存在则跳过

			// remark
			NodeList nodeList = Common.getNodeListByXMLAndTagName(xml, "remark");
			// Each text tag is read the same way. Only its first occurrence is used. An element
			// with no children gives "", which still adds a row with empty title and value. The
			// text is split on the full-width colon "：". For example, "备注：abc" gives title "备注"
			// and value "abc". A third part, as in "a：b：c", is dropped. Text without a colon, or
			// ending in one, becomes the title with an empty value. Rows follow this code's tag
			// order, not the order of the XML.
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);
				String nodeInfo;
				if (node.getChildNodes().getLength() != 0) {
					nodeInfo = node.getFirstChild().getNodeValue();
				} else {
					nodeInfo = "";
				}

				info += nodeInfo + "\n";

				String[] nodeInfos = nodeInfo.split("：");
				if (nodeInfos.length >= 2) {
					list_item.add(nodeInfos[0]);
					list_value.add(nodeInfos[1]);
				} else if (nodeInfos.length == 1) {
					list_item.add(nodeInfos[0]);
					list_value.add("");
				}
			}

			// 起点纬度//platitude
			nodeList = Common.getNodeListByXMLAndTagName(xml, "platitude");
			// The coordinate tags only overwrite the coordinate fields and add no row. A blank
			// element stores "" here, and the check after the e-tags turns that into a disabled
			// navigation button.
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);
				String nodeInfo;
				if (node.getChildNodes().getLength() != 0) {
					nodeInfo = node.getFirstChild().getNodeValue();
				} else {
					nodeInfo = "";
				}

				firstLat = nodeInfo;
			}

			// 起点经度//plongitude
			nodeList = Common.getNodeListByXMLAndTagName(xml, "plongitude");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);
				String nodeInfo;
				if (node.getChildNodes().getLength() != 0) {
					nodeInfo = node.getFirstChild().getNodeValue();
				} else {
					nodeInfo = "";
				}

				firstLon = nodeInfo;
			}

			// 终点纬度//elatitude
			nodeList = Common.getNodeListByXMLAndTagName(xml, "elatitude");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);
				String nodeInfo;
				if (node.getChildNodes().getLength() != 0) {
					nodeInfo = node.getFirstChild().getNodeValue();
				} else {
					nodeInfo = "";
				}

				endLat = nodeInfo;
			}

			// 终点经度//elongitude
			nodeList = Common.getNodeListByXMLAndTagName(xml, "elongitude");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);
				String nodeInfo;
				if (node.getChildNodes().getLength() != 0) {
					nodeInfo = node.getFirstChild().getNodeValue();
				} else {
					nodeInfo = "";
				}

				endLon = nodeInfo;
			}

			// point
			nodeList = Common.getNodeListByXMLAndTagName(xml, "point");
			// Same parsing rule as remark. The row lands after remark's row, if remark produced
			// one.
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				String nodeInfo;
				if (node.getChildNodes().getLength() != 0) {
					nodeInfo = node.getFirstChild().getNodeValue();
				} else {
					nodeInfo = "";
				}

				info += nodeInfo + "\n";

				String[] nodeInfos = nodeInfo.split("：");
				if (nodeInfos.length >= 2) {
					list_item.add(nodeInfos[0]);
					list_value.add(nodeInfos[1]);
				} else if (nodeInfos.length == 1) {
					list_item.add(nodeInfos[0]);
					list_value.add("");
				}
			}

			// end1
			nodeList = Common.getNodeListByXMLAndTagName(xml, "end1");
			// Same parsing rule as remark and point.
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				String nodeInfo;
				if (node.getChildNodes().getLength() != 0) {
					nodeInfo = node.getFirstChild().getNodeValue();
				} else {
					nodeInfo = "";
				}

				info += nodeInfo + "\n";

				String[] nodeInfos = nodeInfo.split("：");
				if (nodeInfos.length >= 2) {
					list_item.add(nodeInfos[0]);
					list_value.add(nodeInfos[1]);
				} else if (nodeInfos.length == 1) {
					list_item.add(nodeInfos[0]);
					list_value.add("");
				}
			}

			// addtime//添加时间
			nodeList = Common.getNodeListByXMLAndTagName(xml, "addtime");
			// Unlike the other text tags, the time text is not split by its own colon. It is
			// wrapped with a fixed label so that the label always becomes the row title.
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				String nodeInfo;
				if (node.getChildNodes().getLength() != 0) {
					nodeInfo = node.getFirstChild().getNodeValue();
				} else {
					nodeInfo = "";
				}

				// Keeps at most the first ten characters of the time text; a shorter text, including
				// an empty element, is kept whole.
				info += "注册时间：" + nodeInfo.substring(0, Math.min(10, nodeInfo.length())) + "\n";
				// The label already ends in "：", so the split below always yields the label first.
				// If the truncated time text itself contains "：", only the part before that colon
				// survives as the value.
				nodeInfo = "注册时间：" + nodeInfo.substring(0, Math.min(10, nodeInfo.length()));

				String[] nodeInfos = nodeInfo.split("：");
				if (nodeInfos.length >= 2) {
					list_item.add(nodeInfos[0]);
					list_value.add(nodeInfos[1]);
				} else if (nodeInfos.length == 1) {
					list_item.add(nodeInfos[0]);
					list_value.add("");
				}
			}

			// e1 至 e20：可选的附加信息项，格式为“名称：值”
			String[] info_es;

			// e1
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e1");
			// The e-tags use a null first-child test instead of a child count. An empty element is
			// therefore skipped entirely and adds no row, unlike remark, point or end1. Non-empty
			// ones use the same colon split, and each adds one row after addtime in the order e1
			// to e20.
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e2
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e2");
			// Same handling as e1, and likewise for e3 through e20 below. Each tag is looked up
			// independently, so a missing tag in the middle does not stop the later ones.
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e3
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e3");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e4
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e4");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e5
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e5");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e6
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e6");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e7
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e7");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e8
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e8");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e9
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e9");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e10
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e10");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e11
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e11");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e12
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e12");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e13
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e13");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e14
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e14");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e15
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e15");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e16
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e16");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e17
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e17");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e18
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e18");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e19
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e19");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// e20
			nodeList = Common.getNodeListByXMLAndTagName(xml, "e20");
			if (nodeList != null && nodeList.getLength() != 0) {
				Node node = nodeList.item(0);

				Node childNode = node.getFirstChild();
				if (childNode != null) {
					info += childNode.getNodeValue() + "\n";

					info_es = childNode.getNodeValue().split("：");
					if (info_es.length >= 2) {
						list_item.add(info_es[0]);
						list_value.add(info_es[1]);
					} else if (info_es.length == 1) {
						list_item.add(info_es[0]);
						list_value.add("");
					}
				}
			}

			// The fallback coordinates are non-blank. Only a coordinate tag that is present but
			// blank or whitespace can trip this check.
			if (firstLat.trim().equals("") || firstLon.trim().equals("")
					|| endLat.trim().equals("") || endLon.trim().equals("")) {
				btnNavigation.setEnabled(false);
			}

			// The navigation handler reads Memory.currentGeoPoint, so the button is also disabled
			// while Memory.flagLocation is false. Both checks only ever disable the button and
			// never re-enable it.
			if (!Memory.flagLocation)
				btnNavigation.setEnabled(false);

			// initInfo must run after all parsing, because it snapshots list_item and list_value
			// into the adapter's rows.
			initInfo();

		} catch (Exception e) {
			// The exception is only printed, and the activity stays open. If it happened before
			// initInfo, the list is shown without rows, and the buttons keep whatever state they
			// reached.
			e.printStackTrace();
		}
	}

	/**
	 * Copies the parallel lists into adapter rows and installs a SimpleAdapter over them. Each
	 * row's title is drawn in the layout's title view and its value in the value view. The method
	 * takes list_value's size to be at least list_item's; the parsing in onCreate keeps the two
	 * sizes equal.
	 */
	private void initInfo() {
		// 生成动态数组，加入数据
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < list_item.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The split in onCreate removed the colon, so it is put back for display. For example,
			// title "备注" is shown as "备注：". An empty title shows as the colon alone.
			map.put("ItemTitle", list_item.get(i) + "：");
			map.put("ItemValue", list_value.get(i));
			// Rows keep the list index order, so the screen order is the tag order from onCreate.
			lstImageItem.add(map);
		}

		// 生成适配器的项映射(动态数组元素，和ListItem的XML文件)
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源

				R.layout.listview_taskdetail,// ListItem的XML实现

				// 动态数组中的键
				new String[] { "ItemTitle", "ItemValue" },

				// ListItem的XML文件里对应的控件ID
				new int[] { R.id.listview_taskdetail_ItemTitle,
						R.id.listview_taskdetail_ItemValue });

		// 添加并且显示
		setListAdapter(saImageItems);
	}
}
