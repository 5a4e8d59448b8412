// The system and accessory pages: the pictures of the item and its variants (a dot or a tap on the
// picture shows the next), the regions (selectRegion), the collection and description panels, and
// the collection form of the variant shown. The "|"-lists of the hidden textareas hold one entry a
// variant, in the order of the pictures.
function post(message) {
    if (window.appInterface) {
        window.appInterface.postMessage(message);
    }
}

function list(id) {
    return document.getElementById(id).value.split('|');
}

var fields = ['loose', 'manual', 'box', 'complete', 'new'];
var pictures = document.getElementById('pictures').children;
var current = 0;

function selectRegion(regionId) {
    post('Region|' + regionId);
}

function showVariant(index) {
    current = index;
    for (var i = 0; i < pictures.length; i++) {
        pictures[i].style.display = i === index ? 'block' : 'none';
    }
    var dots = document.getElementById('dots').children;
    for (var j = 0; j < dots.length; j++) {
        dots[j].className = j === index ? 'dot dot-selected' : 'dot';
    }
    document.getElementById('title').textContent = list('titles')[index];
    document.getElementById('releaseDate').textContent = list('releaseDates')[index];
    document.getElementById('developers').textContent = list('developerLists')[index];
    fields.forEach(function (field) {
        document.getElementById(field).value = list(field + 'Totals')[index];
    });
    document.getElementById('notes').value = list('notesTotals')[index];
}

function togglePanel(id, message) {
    var open = document.getElementById(id).classList.toggle('open');
    post(message + '|' + (open ? 1 : 0));
}

function toggleCollection() {
    togglePanel('collection', 'CollectionOpen');
}

function toggleDescription() {
    togglePanel('description', 'DescriptionOpen');
}

// Collection|<item id>|<variant id, 0 for the item itself>|loose|manual|box|complete|new|notes;
// a count below 0 means wanted. The page keeps the new values for the variant.
function saveCollection() {
    var values = fields.map(function (field) {
        return parseInt(document.getElementById(field).value, 10) || 0;
    });
    var notes = document.getElementById('notes').value.replace(/\|/g, '/');
    post(['Collection', document.body.getAttribute('data-id'), list('variantIds')[current]].concat(values, [notes]).join('|'));
    fields.concat(['notes']).forEach(function (field, i) {
        var entries = list(field + 'Totals');
        entries[current] = i < values.length ? values[i] : notes;
        document.getElementById(field + 'Totals').value = entries.join('|');
    });
    showVariant(current);
}

if (document.body.getAttribute('data-dots') === 'true') {
    for (var k = 0; k < pictures.length; k++) {
        var dot = document.createElement('span');
        dot.onclick = showVariant.bind(null, k);
        document.getElementById('dots').appendChild(dot);
    }
}
document.getElementById('pictures').onclick = function () {
    showVariant((current + 1) % pictures.length);
};
showVariant(0);
