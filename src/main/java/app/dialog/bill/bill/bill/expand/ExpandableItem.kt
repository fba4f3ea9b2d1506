package app.dialog.bill.bill.bill.expand

interface ExpandableItem {
    var isExpanded: Boolean
}
