// Stand-in for the platform's operation column of a list: its cells are lists of OperationColItem.
package kd.bos.list.column;

public class ListOperationColumnDesc {
}
