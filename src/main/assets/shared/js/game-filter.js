// The game filter page: a tap on a filter posts Filter|<name> (the app closes the screen unless it
// is customFilter); each change of a custom category posts CustomFilter<Category>|<value>, in the
// form the app's game query reads; Reset posts CustomerFilterReset.
function post(message) {
    if (window.appInterface) {
        window.appInterface.postMessage(message);
    }
}

// Marks the filter and shows the custom categories for customFilter; send posts the choice.
function selectFilter(name, send) {
    var rows = document.querySelectorAll('.filter-row');
    for (var i = 0; i < rows.length; i++) {
        rows[i].classList.toggle('selected', rows[i].id === name);
    }
    document.getElementById('custom').style.display = name === 'customFilter' ? 'block' : 'none';
    if (send) {
        post('Filter|' + name);
    }
}

// Collection status: 20 fields; 0/3/6/9/12 name loose, manual, box, complete and new, then each one's
// wanted (1/4/7/10/13) and owned (2/5/8/11/14) flag, and 15-19 the "none" flags. Empty when nothing
// is checked. Every other category: "id~label;" for each checked box.
function categoryValue(category, boxes) {
    if (category.getAttribute('data-message') === 'CustomFilterCollectionStatus') {
        if (boxes.length === 0) {
            return '';
        }
        var fields = ['Loose', '0', '0', 'Manual', '0', '0', 'Box', '0', '0', 'Complete', '0', '0', 'New', '0', '0', '0', '0', '0', '0', '0'];
        for (var i = 0; i < boxes.length; i++) {
            fields[parseInt(boxes[i].value, 10)] = '1';
        }
        return fields.join(';');
    }
    var value = '';
    for (var j = 0; j < boxes.length; j++) {
        var label = document.querySelector('label[for="' + boxes[j].id + '"]').textContent.replace(/[~;|]/g, '');
        value += boxes[j].value + '~' + label + ';';
    }
    return value;
}

function changeCategory(category) {
    post(category.getAttribute('data-message') + '|' + categoryValue(category, category.querySelectorAll('input:checked')));
}

function resetCustomFilter() {
    var boxes = document.querySelectorAll('.custom input');
    for (var i = 0; i < boxes.length; i++) {
        boxes[i].checked = false;
    }
    post('CustomerFilterReset');
}

// Checks the saved choices of each category (its data-saved value), then posts on every change.
var categories = document.querySelectorAll('.filter-category');
for (var c = 0; c < categories.length; c++) {
    var saved = categories[c].getAttribute('data-saved').split(';');
    var isStatus = categories[c].getAttribute('data-message') === 'CustomFilterCollectionStatus';
    var ids = saved.map(function (entry) { return entry.split('~')[0]; });
    var boxes = categories[c].querySelectorAll('input');
    for (var b = 0; b < boxes.length; b++) {
        boxes[b].checked = isStatus ? saved[parseInt(boxes[b].value, 10)] === '1' : ids.indexOf(boxes[b].value) >= 0;
    }
    categories[c].addEventListener('change', function () { changeCategory(this); });
}
