// The game page: its panels, carts, ratings and the user's collection, play state and rating. Each
// change is posted to GameActivity as "Verb|field|...". The app's markup calls selectRegion(id) and
// the toggles with true (a tap: the new state is posted); its restore script calls them with false.
function post(message) {
    if (window.appInterface) {
        window.appInterface.postMessage(message);
    }
}

function list(id) {
    return document.getElementById(id).textContent.split('|');
}

var gameId = '';
var cart = 0;
var counts = ['loose', 'manual', 'box', 'complete', 'new'];
var totals = {};

function selectRegion(gameRegionId) {
    post('Region|' + gameRegionId);
}

function togglePanel(id, chevronId, verb, tapped) {
    var panel = document.getElementById(id);
    if (!panel) {
        return;
    }
    var open = panel.classList.toggle('open');
    var chevron = document.getElementById(chevronId);
    if (chevron) {
        chevron.className = open ? 'chevron-up' : 'chevron-down';
    }
    if (tapped) {
        post(verb + '|' + (open ? 1 : 0));
    }
}

function toggleCollection(tapped) {
    togglePanel('collection', 'collection-chevron', 'CollectionOpen', tapped);
}

function toggleTipsCodes(tapped) {
    togglePanel('tips-codes', 'tips-codes-chevron', 'TipsCodesOpen', tapped);
}

function toggleGameGenie(tapped) {
    togglePanel('game-genie', 'game-genie-chevron', 'GameGenieOpen', tapped);
}

function toggleReview(tapped) {
    togglePanel('review', 'review-chevron', 'ReviewOpen', tapped);
}

// Shows one cart (its title, date and publishers) and its collection counts.
function selectCart(index) {
    var carts = document.querySelectorAll('#carts .cart');
    var dots = document.querySelectorAll('#cart-dots .dot');
    cart = index;
    for (var i = 0; i < carts.length; i++) {
        carts[i].style.display = i === index ? 'block' : 'none';
        if (dots[i]) {
            dots[i].className = i === index ? 'dot dot-selected' : 'dot';
        }
    }
    document.getElementById('title').textContent = list('titles')[index];
    document.getElementById('date').textContent = list('dates')[index];
    document.getElementById('date-row').textContent = list('dates')[index];
    document.getElementById('publishers').textContent = list('publisher-lists')[index];
    document.getElementById('publisher').textContent = list('publisher-lists')[index].split(', ')[0];
    for (var c = 0; c < counts.length; c++) {
        document.getElementById(counts[c]).value = totals[counts[c]][index];
    }
    document.getElementById('notes').value = totals.notes[index];
    showCollection();
}

function nextCart() {
    var carts = document.querySelectorAll('#carts .cart').length;
    if (carts > 1) {
        selectCart((cart + 1) % carts);
    }
}

// "1 Loose, 2 Box" for what is owned, "Wanted: 1 New" for negative counts.
function showCollection() {
    var owned = [];
    var wanted = [];
    for (var c = 0; c < counts.length; c++) {
        var value = parseInt(totals[counts[c]][cart], 10) || 0;
        var label = counts[c].charAt(0).toUpperCase() + counts[c].slice(1);
        if (value > 0) {
            owned.push(value + ' ' + label);
        } else if (value < 0) {
            wanted.push(-value + ' ' + label);
        }
    }
    var text = owned.join(', ');
    if (wanted.length > 0) {
        text += (text ? ' \u2022 ' : '') + 'Wanted: ' + wanted.join(', ');
    }
    document.getElementById('collection-summary').textContent = text || 'None';
}

// Collection|gameId|variantId|loose|manual|box|complete|new|notes; "|" would end the notes early.
function saveCollection() {
    var values = [];
    for (var c = 0; c < counts.length; c++) {
        var value = parseInt(document.getElementById(counts[c]).value, 10) || 0;
        totals[counts[c]][cart] = String(value);
        values.push(value);
    }
    var notes = document.getElementById('notes').value.replace(/\|/g, '/');
    totals.notes[cart] = notes;
    showCollection();
    post('Collection|' + gameId + '|' + list('variant-ids')[cart] + '|' + values.join('|') + '|' + notes);
}

// Playstate|gameId|played|playLater|playing|completed, each 0 or 1.
function togglePlaystate(element) {
    element.classList.toggle('region-selected');
    var ids = ['played', 'play-later', 'playing', 'completed'];
    var message = 'Playstate|' + gameId;
    for (var i = 0; i < ids.length; i++) {
        message += '|' + (document.getElementById(ids[i]).classList.contains('region-selected') ? 1 : 0);
    }
    post(message);
}

function rate(value) {
    post('Rating|' + gameId + '|' + value);
}

function amazon() {
    post('Amazon');
}

function eBay() {
    post('eBay');
}

// Stars (full, half, outline) up to data-max for data-value, or one bomb.
function showStars(element) {
    var value = parseFloat(element.getAttribute('data-value'));
    var max = parseInt(element.getAttribute('data-max'), 10);
    if (isNaN(value)) {
        return;
    }
    var html = '';
    if (element.getAttribute('data-type') === 'bomb') {
        html = '<div class="bomb"></div>';
    } else {
        for (var i = 1; i <= max; i++) {
            html += '<div class="' + (value >= i ? 'star-filled' : value >= i - 0.5 ? 'star-filled-half' : 'star-outline') + '"></div>';
        }
    }
    element.innerHTML = html;
}

function start() {
    gameId = document.getElementById('game-id').textContent;
    for (var c = 0; c < counts.length; c++) {
        totals[counts[c]] = list(counts[c] + '-totals');
    }
    totals.notes = list('notes-totals');
    var stars = document.querySelectorAll('.stars');
    for (var s = 0; s < stars.length; s++) {
        showStars(stars[s]);
    }
    var rating = document.getElementById('user-rating');
    if (rating) {
        rating.value = parseFloat(rating.getAttribute('data-value')) > 0 ? parseFloat(rating.getAttribute('data-value')).toFixed(1) : '';
    }
    // Panels with nothing to open go, so that a remembered open state shows no empty panel.
    if (!document.getElementById('tipsCodesRow')) {
        document.getElementById('tips-codes').remove();
    }
    if (!document.getElementById('gameGenieRow')) {
        document.getElementById('game-genie').remove();
    }
    var dots = document.getElementById('cart-dots');
    if (dots.getAttribute('data-show') === 'true') {
        var carts = document.querySelectorAll('#carts .cart');
        for (var i = 0; i < carts.length; i++) {
            dots.innerHTML += '<div class="dot" onclick="selectCart(' + i + ');"></div>';
        }
    }
    selectCart(0);
}
